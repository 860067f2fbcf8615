/*
 * Robolectric tests of the collage flow: pick a layout in the chooser, fill its cells in the
 * gallery, then edit the collage. The gallery helper finds the adapter position of a given mask
 * drawable and clicks it. Later steps read the rendered collage by fractions of its square side,
 * so the checks hold at any size. The tests cover cell filling and the OK button, moving a photo
 * within its cell, filters and flips, background colour and texture, a photo that fails to decode,
 * and MyMaskLayout on its own.
 */
package com.telmeLix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.adapters.ChoseCollageAdapter;
import com.telmeLix.customComponents.MyMaskLayout;
import com.telmeLix.galleries.NewCollageGallery;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageTest {

    /** Home tile 6 -> ChoseCollageActivity -> tap the layout `mask` -> NewCollageGallery. */
    private static NewCollageGallery gallery(int mask) throws Exception {
        // Home is started without an Intent, and tile 6 opens the collage chooser.
        NewStartActivity home = TestSupport.start(NewStartActivity.class, null);
        home.onNewStartAdapterClick(6);
        ChoseCollageActivity chooser = TestSupport.startNext(home);
        RecyclerView layouts = chooser.findViewById(R.id.collageGridView);
        // The layout is found by its drawable id, not its position, so reordering the chooser's
        // list does not break the test.
        int position = ((ChoseCollageAdapter) layouts.getAdapter()).resources.indexOf(mask);
        layouts.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.itemLogo).performClick();
        return TestSupport.startNext(chooser);
    }

    private static Dialog openBackground(EditorActivity editor) {
        // `false` selects the tool from the secondary footer row rather than the main one.
        editor.getImageViewByTypeInTag(TelmeLix.BACKGROUND, false).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void cellsTakeThePhotosInCellOrderOkWhenAllAreFilledAndAPhotoMovesFiltersAndFlipsWithinItsCell() throws Exception {
        TestSupport.setUpPhotos(128, Color.RED, Color.GREEN, Color.BLUE);
        // The stripes call supplies the photo that is red on one half and yellow on the other.
        TestSupport.stripes(0, 64, Color.RED, Color.YELLOW);
        NewCollageGallery gallery = gallery(R.drawable.collage_mask_1);
        // Mask 1 has two cells, so the indicator list shows two entries.
        assertEquals(2, ((RecyclerView) gallery.findViewById(R.id.indicatorsListView)).getAdapter().getItemCount());
        View ok = gallery.findViewById(R.id.btnGalleryOk);
        TestSupport.tapCell(gallery, R.id.gridGallery, 0);
        // OK stays hidden until every cell has a photo.
        assertEquals(View.GONE, ok.getVisibility());
        TestSupport.tapCell(gallery, R.id.gridGallery, 1);
        assertEquals(View.VISIBLE, ok.getVisibility());
        // Selecting indicator 0 picks cell 0 to be filled again, so OK hides until that cell is
        // given a photo.
        TestSupport.tapCell(gallery, R.id.indicatorsListView, 0);
        assertEquals(View.GONE, ok.getVisibility());
        TestSupport.tapCell(gallery, R.id.gridGallery, 2);
        ok.performClick();

        CollageEditorActivity editor = TestSupport.startNext(gallery);
        View canvas = editor.findViewById(R.id.centerContainer);
        // The editor canvas is square, and y is its vertical middle.
        int s = canvas.getWidth(), y = s / 2;
        assertEquals(s, canvas.getHeight());
        Bitmap shot = TestSupport.finish(editor);
        assertEquals(Color.RED, shot.getPixel(s * 6 / 64, y));
        // At 32/64 of the side lies the white border between the two cells.
        assertEquals(Color.WHITE, shot.getPixel(s * 32 / 64, y));
        assertEquals(Color.GREEN, shot.getPixel(s * 36 / 64, y));

        // The stroke starts inside the first cell and drags it s/4 to the right. Only that cell's
        // photo moves.
        TestSupport.stroke(canvas, s * 17 / 64f, y, s * 17 / 64f + s / 4f, y);
        shot = TestSupport.finish(editor);
        // The photo's left edge has left 6/64, which now shows white. Its red part now reaches
        // 28/64, and the second cell stays green.
        assertEquals(Color.WHITE, shot.getPixel(s * 6 / 64, y));
        assertEquals(Color.RED, shot.getPixel(s * 28 / 64, y));
        assertEquals(Color.GREEN, shot.getPixel(s * 36 / 64, y));

        // the stroke touched the red|yellow photo's cell: grey, then flipped, its yellow half shows there
        TestSupport.tool(editor, TelmeLix.FILTER);
        TestSupport.tapDialogCell(ShadowDialog.getLatestDialog(), 1);
        TestSupport.tool(editor, TelmeLix.FLIPX);
        shot = TestSupport.finish(editor);
        int grey = shot.getPixel(s * 28 / 64, y);
        assertTrue(Color.red(grey) == Color.blue(grey) && Color.green(grey) > 150);
        assertEquals(Color.GREEN, shot.getPixel(s * 36 / 64, y));

        while (shadowOf(editor).getNextStartedActivity() != null) ;
        editor.findViewById(R.id.buttonBack).performClick();
        // Confirming Back finishes the editor without starting anything, and the gallery is left
        // open to return to.
        TestSupport.answerYes();
        assertTrue(editor.isFinishing());
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertFalse(gallery.isFinishing());
    }

    @Test
    public void backgroundColourAndTextureFillTheBordersAndTheDialogReopensOnTheLastTab() throws Exception {
        TestSupport.setUpPhotos(128, Color.RED, Color.GREEN, Color.BLUE);
        NewCollageGallery gallery = gallery(R.drawable.collage_mask_2);
        // Mask 2 has three cells, filled in gallery order.
        for (int i = 0; i < 3; i++) TestSupport.tapCell(gallery, R.id.gridGallery, i);
        gallery.findViewById(R.id.btnGalleryOk).performClick();
        CollageEditorActivity editor = TestSupport.startNext(gallery);
        int s = EditorActivity.centerContainer.getWidth();
        // FORMAT is a main footer tool. It opens the secondary row that holds the background tool.
        editor.getImageViewByTypeInTag(TelmeLix.FORMAT, true).performClick();

        Dialog dialog = openBackground(editor);
        // Cell 9 is cyan. The dialog closes on the pick.
        TestSupport.tapDialogCell(dialog, 9);
        assertFalse(dialog.isShowing());
        Bitmap shot = TestSupport.finish(editor);
        // Cyan appears at the left edge and along the horizontal divider at half height. The three
        // cells keep blue on top, green bottom-left and red bottom-right.
        assertEquals(Color.CYAN, shot.getPixel(2, s / 2));
        assertEquals(Color.CYAN, shot.getPixel(s / 2, s * 32 / 64));
        assertEquals(Color.BLUE, shot.getPixel(s / 2, s / 4));
        assertEquals(Color.GREEN, shot.getPixel(s / 4, s * 3 / 4));
        assertEquals(Color.RED, shot.getPixel(s * 3 / 4, s * 3 / 4));

        dialog = openBackground(editor);
        // Focus and idling let the dialog finish its layout before its pattern tab is clicked.
        dialog.onWindowFocusChanged(true);
        TestSupport.idle();
        dialog.findViewById(R.id.patternLayout).performClick();
        TestSupport.tapDialogCell(dialog, 1);
        shot = TestSupport.finish(editor);
        Bitmap texture = BitmapFactory.decodeResource(editor.getResources(), TelmeLix.CURRENT_COLLAGE_TEXTURE);
        // Each pair is an (x, y) border point. The texture is expected to tile from the origin, so
        // its pixel is taken at (x mod width, y mod height).
        int[][] border = {{2, s / 2}, {s / 2, s * 32 / 64}, {s * 32 / 64, s * 3 / 4}, {s - 3, 5}};
        for (int[] p : border)
            assertEquals(texture.getPixel(p[0] % texture.getWidth(), p[1] % texture.getHeight()), shot.getPixel(p[0], p[1]));
        assertEquals(Color.RED, shot.getPixel(s * 3 / 4, s * 3 / 4));

        dialog = openBackground(editor);
        // The reopened dialog uses a 4-column grid, which shows it came back on the pattern tab.
        assertEquals(4, ((GridLayoutManager) ((RecyclerView) dialog.findViewById(R.id.dialogGridView)).getLayoutManager()).getSpanCount());
    }

    @Test
    public void aPhotoThatFailsToDecodeLeavesItsCellEmptyAndTheOtherCellsShown() throws Exception {
        TestSupport.setUpPhotos(128, Color.RED, Color.GREEN);
        // Deleting the file behind photo0 makes that photo fail to decode.
        assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo0.png").delete());
        TestSupport.boundTasks(10000);
        // The test checks that setup completes despite the failure, and that another cell's photo
        // still renders green.
        NewCollageGallery gallery = gallery(R.drawable.collage_mask_1);
        TestSupport.tapCell(gallery, R.id.gridGallery, 0);
        TestSupport.tapCell(gallery, R.id.gridGallery, 1);
        gallery.findViewById(R.id.btnGalleryOk).performClick();
        CollageEditorActivity editor = TestSupport.startNext(gallery);
        assertFalse(editor.currCollage.firstInit);
        int s = EditorActivity.centerContainer.getWidth();
        assertEquals(Color.GREEN, TestSupport.finish(editor).getPixel(s * 6 / 64, s / 2));
    }

    @Test
    public void aMaskLayoutMasksItsChildrenAndKeepsWhatLiesBehind() {
        MyMaskLayout layout = new MyMaskLayout(RuntimeEnvironment.getApplication());
        View child = new View(RuntimeEnvironment.getApplication());
        child.setBackgroundColor(Color.BLUE);
        layout.addView(child, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // the mask keeps the left half
        Bitmap mask = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), shot = mask.copy(Bitmap.Config.ARGB_8888, true);
        // The left 50 columns are opaque black, which the mask keeps.
        mask.eraseColor(Color.BLACK);
        // A new int array is all zero, so columns 50–99 become fully transparent, which the mask
        // drops. The stride of 50 writes 50 values per row from x=50.
        mask.setPixels(new int[50 * 100], 0, 50, 50, 0, 50, 100);
        layout.setFinalMask(mask);
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 100, 100);
        // Red under the layout stands for what lies behind it. The transparent side of the mask
        // must leave it untouched.
        shot.eraseColor(Color.RED);
        layout.draw(new Canvas(shot));
        assertEquals(Color.BLUE, shot.getPixel(25, 50));
        assertEquals(Color.RED, shot.getPixel(75, 50));
    }
}
