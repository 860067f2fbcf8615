package com.telmeLix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.telmeLix.galleries.BlenderGallery;
import com.gallery.views.CustomPickPhotoView;
import com.telmeLix.galleries.FreeHandGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    @Test
    public void okHandsThePickedPhotosToTheEditorInPickOrder() throws Exception {
        List<String> photos = TestSupport.setUpPhotos(16, Color.RED, Color.GREEN, Color.BLUE);
        NewStartActivity home = TestSupport.start(NewStartActivity.class, null);
        home.onNewStartAdapterClick(0);
        FreeHandGallery gallery = TestSupport.startNext(home);
        View ok = gallery.findViewById(R.id.btnGalleryOk);
        assertEquals(View.GONE, ok.getVisibility());
        TestSupport.tapCell(gallery, R.id.gridGallery, 2);
        TestSupport.tapCell(gallery, R.id.gridGallery, 0);
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        Intent editor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertArrayEquals(new String[]{photos.get(0), photos.get(2)}, editor.getStringArrayExtra("all_path"));
        assertArrayEquals(TelmeLix.allPaths, editor.getStringArrayExtra("all_path"));
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void aSharedPhotoIsPickedOnceAndTheMaxHolds() throws Exception {
        List<String> photos = TestSupport.setUpPhotos(16, Color.RED, Color.GREEN, Color.BLUE);
        TestSupport.start(NewStartActivity.class, null);
        NewMainActivity.CURRENT_MAX_SELECT = 2;
        FreeHandGallery gallery = TestSupport.start(FreeHandGallery.class, new Intent().putExtra("path_share", photos.get(1)));
        CustomPickPhotoView grid = gallery.findViewById(R.id.gridGallery);
        grid.select(photos.get(1));
        assertEquals(1, grid.getSelectedImages().size());
        TestSupport.tapCell(gallery, R.id.gridGallery, 0);
        TestSupport.tapCell(gallery, R.id.gridGallery, 2);
        assertEquals(gallery.getString(R.string.MoreThenXPhotosSelectedMessage), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(photos.get(1), photos.get(2)), grid.getSelectedImages());
    }

    @Test
    public void blenderGoesOnByItselfAtTheSecondPhoto() throws Exception {
        TestSupport.setUpPhotos(16, Color.RED, Color.GREEN);
        NewStartActivity home = TestSupport.start(NewStartActivity.class, null);
        home.onNewStartAdapterClick(1);
        BlenderGallery gallery = TestSupport.startNext(home);
        TestSupport.tapCell(gallery, R.id.gridGallery, 0);
        assertNull(shadowOf(gallery).getNextStartedActivity());
        TestSupport.tapCell(gallery, R.id.gridGallery, 1);
        Intent editor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(BlenderEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(2, editor.getStringArrayExtra("all_path").length);
    }
}
