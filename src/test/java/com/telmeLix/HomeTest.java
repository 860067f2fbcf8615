/*
 * Robolectric tests of the home screen, NewStartActivity, each starting from
 * `TestSupport.freshApp()` so static app state left by earlier tests doesn't leak in. They check
 * that the grid shows eight tiles whose names match their logos, and that each tile starts its
 * screen with one feature flag in `Constants` set and a selection maximum in
 * `NewMainActivity.CURRENT_MAX_SELECT`. They also check that a relaunch or a recreation still
 * shows the tiles, and that the privacy link opens a browser intent.
 */
package com.telmeLix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.galleries.BgdEraserGallery;
import com.telmeLix.galleries.BlenderGallery;
import com.telmeLix.galleries.ColorSplashGallery;
import com.telmeLix.galleries.FaceSwapGallery;
import com.telmeLix.galleries.FreeHandGallery;
import com.telmeLix.galleries.MirrorGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.galleries.PipGallery;
import com.telmeLix.models.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    @Test
    public void homeShowsTheEightFeatures() {
        TestSupport.freshApp();
        NewStartActivity home = TestSupport.start(NewStartActivity.class, null);
        RecyclerView grid = home.findViewById(R.id.optionsGridView);
        assertEquals(8, grid.getAdapter().getItemCount());
        // Position 7 is the last tile, so a non-null logo there shows every row was bound, not
        // only the first few.
        assertNotNull(((ImageView) grid.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.itemLogo)).getDrawable());
        String[] words = {"Free edit", "Blender", "Mirror", "Picture in picture", "Face swap", "Color splash", "Collage", "Background eraser"};
        for (int position = 0; position < 8; position++) {
            View tile = grid.findViewHolderForAdapterPosition(position).itemView;
            // Each logo's tag indexes `words`, so tile order may vary, but a tile's name must
            // match its logo: a logo tagged 2 must sit beside "Mirror".
            assertEquals(words[(int) tile.findViewById(R.id.itemLogo).getTag()], ((TextView) tile.findViewById(R.id.itemName)).getText().toString());
        }
    }

    @Test
    public void eachTileStartsItsGalleryWithItsFlagsAndMax() {
        TestSupport.freshApp();
        NewStartActivity home = TestSupport.start(NewStartActivity.class, null);
        // Each row holds a tile position, the screen it must start, and the expected
        // `CURRENT_MAX_SELECT`; -1 (Collage) skips that check, because only values above zero are
        // compared.
        Object[][] expected = {
                {0, FreeHandGallery.class, 10}, {1, BlenderGallery.class, 2}, {2, MirrorGallery.class, 1},
                {3, PipGallery.class, 1}, {4, FaceSwapGallery.class, 1}, {5, ColorSplashGallery.class, 1},
                {6, ChoseCollageActivity.class, -1}, {7, BgdEraserGallery.class, 1}};
        for (Object[] e : expected) {
            // Every click runs on a resumed home, as after coming back from the previous feature.
            home.onResume();
            home.onNewStartAdapterClick((int) e[0]);
            // `getNextStartedActivity` removes the intent it returns, so each loop round sees only
            // the start its own click caused.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) e[1]).getName(), started.getComponent().getClassName());
            if ((int) e[2] > 0) assertEquals(e[2], NewMainActivity.CURRENT_MAX_SELECT);
            Constants c = Constants.getInstance(RuntimeEnvironment.getApplication());
            boolean[] on = {c.isFreeEdit(), c.isBlender(), c.isMirror(), c.isPip(), c.isFaceSwap(), c.isSplash(), c.isCollage(), c.isBackgroundEraser()};
            // Only the flag at the tile's own index may be true: after tile 2, `isMirror` alone is
            // set.
            for (int i = 0; i < on.length; i++) assertEquals("tile " + e[0] + " flag " + i, i == (int) e[0], on[i]);
        }
    }

    @Test
    public void aRelaunchAfterAFeatureShowsTheMenuAgain() {
        TestSupport.freshApp();
        NewStartActivity home = TestSupport.start(NewStartActivity.class, null);
        // Opens tile 2 (Mirror) and backs out, so the second launch follows a used feature instead
        // of a fresh app.
        home.onNewStartAdapterClick(2);
        home.onBackPressed();
        NewStartActivity again = TestSupport.start(NewStartActivity.class, null);
        assertFalse(again.isFinishing());
        assertEquals(8, ((RecyclerView) again.findViewById(R.id.optionsGridView)).getAdapter().getItemCount());
    }

    @Test
    public void aHomeRecreatedWhileTheAdsHelperLivesShowsItsTiles() {
        TestSupport.freshApp();
        // `recreate()` destroys and rebuilds the activity in the same process, so static state
        // created by the first instance is still there when the second builds its grid.
        NewStartActivity home = Robolectric.buildActivity(NewStartActivity.class).setup().recreate().get();
        assertEquals(8, ((RecyclerView) home.findViewById(R.id.optionsGridView)).getAdapter().getItemCount());
    }

    @Test
    public void thePrivacyLinkOpensThePolicy() {
        TestSupport.freshApp();
        NewStartActivity home = TestSupport.start(NewStartActivity.class, null);
        home.findViewById(R.id.privacyPolicyTextView).performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The link's target comes from the `privacyPolicyURL` string resource, not from a literal
        // in code.
        assertEquals(home.getString(R.string.privacyPolicyURL), view.getDataString());
    }
}
