/*
 * Robolectric tests of the free-hand editor from home tile 0. They cover photo layout and
 * gestures, adding, filtering, duplicating, flipping and deleting photos, aspect ratio, background
 * and frame, stickers, styled text, drawing with undo and redo, and rendering. The editor keeps
 * its work area and canvas in static fields, and TelmeLix holds global editing state. A reset
 * before and after each test stops one test from leaking into another. Helpers open the editor,
 * tap tools and grid cells, draw strokes and finish, and the result is read as pixels from
 * TelmeLix.finishBitmap.
 */
package com.telmeLix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.galleries.FreeHandGallery;
import com.telmeLix.helpers.AdsHelper;
import com.telmeLix.helpers.PreferencesManager;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.textHelpers.TextOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    // palette of the colour dialogs (Resources.PALETTE)
    private static final int GREEN = 7, BLUE = 10, RED = 4;

    /** Each test runs as in a fresh process: no ad helper or editing state left by another test. */
    @Before
    @After
    public void freshProcess() {
        // Resets the static editing state and clears any ad helper, so each test starts from a
        // fresh process state.
        TelmeLix.resetToDefaults();
        if (AdsHelper.getInstance() != null) AdsHelper.getInstance().clear();
    }

    /** Home tile 0, then the gallery picks the first `count` photos (newest first) and opens the editor. */
    private static EditorActivity openEditor(int count, int... colors) throws Exception {
        TestSupport.setUpPhotos(64, colors);
        NewStartActivity home = TestSupport.start(NewStartActivity.class, null);
        home.onNewStartAdapterClick(0);
        // startNext brings up the gallery that home tile 0 started.
        return pickPhotos(TestSupport.startNext(home), count);
    }

    private static EditorActivity pickPhotos(FreeHandGallery gallery, int count) throws Exception {
        // Gallery cells are tapped in order. Photos come newest first, so cell i is the i-th
        // newest.
        for (int i = 0; i < count; i++) TestSupport.tapCell(gallery, R.id.gridGallery, i);
        gallery.findViewById(R.id.btnGalleryOk).performClick();
        return TestSupport.startNext(gallery);
    }

    /** Back and Finish show only their image: their words are shown and hidden with them. */
    private static void assertUpperButtonsAndWords(EditorActivity editor, int visibility) {
        for (int id : new int[]{R.id.buttonBack, R.id.backWord, R.id.buttonFinish, R.id.finishWord}) {
            assertEquals(visibility, editor.findViewById(id).getVisibility());
        }
    }

    private static Bitmap finish(EditorActivity editor) throws Exception {
        // Finish must start FinishActivity, and the rendered picture is then taken from
        // TelmeLix.finishBitmap.
        editor.findViewById(R.id.buttonFinish).performClick();
        assertTrue(TestSupport.startNext(editor) instanceof FinishActivity);
        return TelmeLix.finishBitmap;
    }

    private static void tool(EditorActivity editor, int tag, boolean main) {
        // `main` selects the main footer row, and `false` the secondary row.
        editor.getImageViewByTypeInTag(tag, main).performClick();
    }

    /** The grid's cell at `position`, made and bound by the grid's own adapter. */
    @SuppressWarnings("unchecked")
    private static View cell(RecyclerView grid, int position) {
        // Idling first lets pending adapter updates land. A fresh holder is then created and
        // bound, so a position that is not on screen still yields a real cell.
        TestSupport.idle();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = grid.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static void tapItem(RecyclerView grid, int position) {
        // The click goes to the cell's imgQueue view, which carries the listener. Idling lets the
        // work the click posts run.
        cell(grid, position).findViewById(R.id.imgQueue).performClick();
        TestSupport.idle();
    }

    private static RecyclerView dialogGrid() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.dialogGridView);
    }

    private static void pickInDialog(EditorActivity editor, int tag, int position) {
        tool(editor, tag, false);
        tapItem(dialogGrid(), position);
        // Picking an item must close the dialog, which the isDialogUp flag reports.
        assertFalse(TelmeLix.isDialogUp);
    }

    private static void stroke(View view, float x0, float x1, float y) {
        TestSupport.touch(view, MotionEvent.ACTION_DOWN, x0, y);
        // The finger moves in 20 px steps, and ACTION_UP lands exactly at x1 whatever the step
        // leaves over.
        for (float x = x0; x <= x1; x += 20) TestSupport.touch(view, MotionEvent.ACTION_MOVE, x, y);
        TestSupport.touch(view, MotionEvent.ACTION_UP, x1, y);
    }

    @Test
    public void photosAreLaidOutMovedScaledAndFinished() throws Exception {
        EditorActivity editor = openEditor(2, Color.RED, Color.BLUE);
        WorkAreaView area = EditorActivity.workArea;
        assertEquals(2, area.countImagesByType(WorkAreaView.TYPE_PHOTO));
        int side = EditorActivity.centerContainer.getWidth();
        assertEquals(side, EditorActivity.centerContainer.getHeight());
        WorkAreaView.Img left = area.getImage(0), right = area.getImage(1);
        // Two photos are placed side by side, centred at one and three quarters of the square
        // side. For example, a side of 320 gives 80 and 240.
        assertEquals(side / 4f, left.getCenterX(), 1);
        assertEquals(side * 3 / 4f, right.getCenterX(), 1);

        // A drag starting near the right edge grabs the right photo and moves it 40 px left.
        TestSupport.drag(area, false, side - 20, side / 2f, side - 60, side / 2f);
        assertEquals(side * 3 / 4f - 40, right.getCenterX(), 1);
        TestSupport.pinch(area, false, right.getCenterX(), side / 2f, 100, 50);
        assertEquals(1.5f, right.getScaleX(), 0.01f);

        // In the output the left edge is blue, the moved red photo covers its own centre, and the
        // right edge is white, where no photo covers the background.
        Bitmap done = finish(editor);
        assertEquals(side, done.getWidth());
        assertEquals(Color.BLUE, done.getPixel(5, side / 2));
        assertEquals(Color.RED, done.getPixel((int) right.getCenterX(), side / 2));
        assertEquals(Color.WHITE, done.getPixel(side - 5, side / 2));
    }

    @Test
    public void photosAreAddedFilteredDuplicatedFlippedAndDeleted() throws Exception {
        EditorActivity editor = openEditor(1, Color.RED, Color.GREEN);
        WorkAreaView area = EditorActivity.workArea;
        // The ADD tool shows an icon, and tapping it starts the gallery for a result.
        assertNotNull(editor.getImageViewByTypeInTag(TelmeLix.ADD, false).getDrawable());
        tool(editor, TelmeLix.ADD, false);
        Intent pick = shadowOf(editor).getNextStartedActivity();
        FreeHandGallery gallery = TestSupport.start(FreeHandGallery.class, pick);
        TestSupport.tapCell(gallery, R.id.gridGallery, 1);
        // Gallery cell 1 returns at once. Its result is handed back by hand, and the added photo
        // becomes the selected one.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        TestSupport.idle();
        assertEquals(2, area.countImagesByType(WorkAreaView.TYPE_PHOTO));
        assertEquals(Color.RED, area.getSelectedImage().b.getPixel(5, 5));

        // Filter cell 1 greys the photo, and the filter index is stored on the image.
        pickInDialog(editor, TelmeLix.FILTER, 1);
        WorkAreaView.Img grey = area.getLastImageByType(WorkAreaView.TYPE_PHOTO);
        int pixel = grey.b.getPixel(5, 5);
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(1, grey.filterPosition);
        tool(editor, TelmeLix.FILTER, false);
        // Reopening the filter dialog marks the current filter (1) with a check and no other cell.
        assertEquals(View.VISIBLE, cell(dialogGrid(), 1).findViewById(R.id.imgCheckDialog).getVisibility());
        assertEquals(View.INVISIBLE, cell(dialogGrid(), 2).findViewById(R.id.imgCheckDialog).getVisibility());
        // Filter 0 brings the original red back.
        tapItem(dialogGrid(), 0);
        assertEquals(Color.RED, area.getLastImageByType(WorkAreaView.TYPE_PHOTO).b.getPixel(5, 5));
        // Tapping the centre selects a photo, which the edit tools below act on.
        TestSupport.tap(area, 160, 160);

        // Duplicate adds a third photo, and flip mirrors the selection without adding one.
        tool(editor, TelmeLix.DUPLICATE, false);
        assertEquals(3, area.countImagesByType(WorkAreaView.TYPE_PHOTO));
        tool(editor, TelmeLix.FLIPX, false);
        assertTrue(area.getSelectedImage().flipX);
        assertEquals(3, area.countImagesByType(WorkAreaView.TYPE_PHOTO));
        // Three deletes leave one photo. The last photo is not removed, and a toast says why.
        for (int i = 0; i < 3; i++) tool(editor, TelmeLix.TRASH, false);
        assertEquals(1, area.countImagesByType(WorkAreaView.TYPE_PHOTO));
        assertEquals(editor.getString(R.string.delete_last_photo), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSinglePhotoOpensInItsOwnAspect() throws Exception {
        TestSupport.setUpPhotos(64, Color.RED);
        // photo0 is overwritten with a 200 x 100 image, a 2:1 landscape photo.
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo0.png"))) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        NewStartActivity home = TestSupport.start(NewStartActivity.class, null);
        home.onNewStartAdapterClick(0);
        pickPhotos(TestSupport.startNext(home), 1);
        // Opening one landscape photo sets the editor's aspect to 16:9.
        assertEquals("16:9", TelmeLix.CURRENT_ASPECT);
    }

    @Test
    public void formatSetsAspectBackgroundAndFrame() throws Exception {
        EditorActivity editor = openEditor(1, Color.RED);
        WorkAreaView area = EditorActivity.workArea;
        int side = EditorActivity.centerContainer.getWidth();
        // The photo is scaled up before the format tools are used.
        TestSupport.pinch(area, false, side / 2f, side / 2f, 100, 50);
        tool(editor, TelmeLix.FORMAT, true);
        // The background colour is picked first, then frame cell 1, which draws the 0xFF800080
        // border at the corner.
        pickInDialog(editor, TelmeLix.BACKGROUND, GREEN);
        pickInDialog(editor, TelmeLix.FRAME, 1);
        Bitmap done = finish(editor);
        assertEquals(0xFF800080, done.getPixel(2, 2));
        assertEquals(Color.GREEN, done.getPixel(50, 50));
        assertEquals(Color.RED, done.getPixel(side / 2, side / 2));

        // Aspect cell 4 sets 16:9 and saves it under "AspectKey". After layout, the output height
        // is side * 9 / 16, for example 180 for a side of 320.
        pickInDialog(editor, TelmeLix.ASPECT, 4);
        assertEquals("16:9", TelmeLix.CURRENT_ASPECT);
        assertEquals("16:9", PreferencesManager.getInstance(editor).getStringValue("AspectKey", ""));
        TestSupport.idle();
        done = finish(editor);
        assertEquals(side * 9 / 16, done.getHeight(), 1);
        assertEquals(0xFF800080, done.getPixel(done.getWidth() - 3, done.getHeight() - 3));
        // Frame cell 0 removes the frame, so the green background reaches the corner.
        pickInDialog(editor, TelmeLix.FRAME, 0);
        done = finish(editor);
        assertEquals(Color.GREEN, done.getPixel(2, 2));
    }

    @Test
    public void stickersAreAddedAndChanged() throws Exception {
        EditorActivity editor = openEditor(1, Color.RED);
        WorkAreaView area = EditorActivity.workArea;
        int side = EditorActivity.centerContainer.getWidth();
        tool(editor, TelmeLix.STICKERS, true);
        // Sticker cell 0 adds sticker_1 as the selected image, drawn magenta at the centre.
        tapItem(dialogGrid(), 0);
        assertEquals(1, area.countImagesByType(WorkAreaView.TYPE_STICKER));
        assertEquals("sticker_1", area.getSelectedImage().characteristic);
        assertEquals(Color.MAGENTA, finish(editor).getPixel(side / 2, side / 2));

        // EDIT on a sticker reopens the dialog with its current sticker checked. Picking another
        // one replaces it, so the count stays 1.
        tool(editor, TelmeLix.EDIT, false);
        assertEquals(View.VISIBLE, cell(dialogGrid(), 0).findViewById(R.id.imgCheckDialog).getVisibility());
        tapItem(dialogGrid(), 1);
        assertEquals(1, area.countImagesByType(WorkAreaView.TYPE_STICKER));
        assertEquals("sticker_2", area.getSelectedImage().characteristic);
        assertEquals(Color.CYAN, finish(editor).getPixel(side / 2, side / 2));
    }

    @Test
    public void textIsTypedAndStyled() throws Exception {
        EditorActivity editor = openEditor(1, Color.BLACK);
        WorkAreaView area = EditorActivity.workArea;
        tool(editor, TelmeLix.TEXT, true);
        // While text is being typed, Back, Finish and their words are hidden.
        assertUpperButtonsAndWords(editor, View.GONE);
        // no soft keyboard here: Robolectric tracks the focus apart from requestFocus
        shadowOf(editor).setCurrentFocus(editor.hidenEdit);
        // Setting the hidden edit field's text, then idling, builds the text image. Its bitmap is
        // wider than 50 px for "Hello".
        editor.hidenEdit.setText("Hello");
        TestSupport.idle();
        WorkAreaView.Img text = area.getLastImageByType(WorkAreaView.TYPE_TEXT);
        assertEquals("Hello", ((TextOptions) text.characteristic).text);
        assertTrue(text.b.getWidth() > 50);

        editor.findViewById(R.id.textOption2).performClick();
        ListView fonts = editor.findViewById(R.id.fontListView);
        View bold = fonts.getAdapter().getView(1, null, fonts);
        // Font row 1 is "bold". It is applied to the text and saved under "Fontkey".
        fonts.performItemClick(bold, 1, 1);
        assertEquals("bold", ((TextOptions) area.getLastImageByType(WorkAreaView.TYPE_TEXT).characteristic).font);
        assertEquals("bold", PreferencesManager.getInstance(editor).getStringValue("Fontkey", ""));
        TextView row = (TextView) fonts.getAdapter().getView(1, null, fonts);
        // Once rebuilt, the chosen row is drawn in bold with a highlight colour behind it.
        assertTrue(row.getTypeface().isBold());
        assertNotEquals(0, ((ColorDrawable) row.getBackground()).getColor());

        editor.findViewById(R.id.textOption3).performClick();
        tapItem(editor.findViewById(R.id.gridTextColor), RED);
        ((SeekBar) editor.findViewById(R.id.opacitySeekBar)).setProgress(200);
        editor.findViewById(R.id.textOption4).performClick();
        tapItem(editor.findViewById(R.id.gridTextColor), BLUE);
        ((SeekBar) editor.findViewById(R.id.outlineSeekBar)).setProgress(500);
        ((SeekBar) editor.findViewById(R.id.opacitySeekBar)).setProgress(128);
        TextOptions options = (TextOptions) area.getLastImageByType(WorkAreaView.TYPE_TEXT).characteristic;
        assertEquals(Color.RED, options.textColor);
        assertEquals(200, options.textOpacity);
        assertEquals(Color.BLUE, options.outlineColor);
        // Outline bar progress 500 gives an outline width of 10.
        assertEquals(10, options.outlineWidth, 0);
        assertEquals(128, options.outlineOpacity);

        // Option 6 ends text editing, and the upper buttons and words come back.
        editor.findViewById(R.id.textOption6).performClick();
        TestSupport.idle();
        assertUpperButtonsAndWords(editor, View.VISIBLE);
        Bitmap done = finish(editor);
        int reds = 0, blues = 0;
        // A full scan of the output counts clearly red pixels (text) and clearly blue pixels
        // (outline). More than 20 of each shows both were drawn on the black photo.
        for (int y = 0; y < done.getHeight(); y++)
            for (int x = 0; x < done.getWidth(); x++) {
                int p = done.getPixel(x, y);
                if (Color.red(p) > 150 && Color.blue(p) < 50) reds++;
                if (Color.blue(p) > 80 && Color.red(p) < 50) blues++;
            }
        assertTrue(reds > 20);
        assertTrue(blues > 20);
    }

    @Test
    public void aLongerSecondLineOfTextIsAsWideAsAloneAndRemoveAllImagesEmptiesTheArea() throws Exception {
        EditorActivity editor = openEditor(2, Color.RED, Color.BLUE);
        WorkAreaView area = EditorActivity.workArea;
        tool(editor, TelmeLix.TEXT, true);
        shadowOf(editor).setCurrentFocus(editor.hidenEdit);
        editor.hidenEdit.setText("abcWWW");
        TestSupport.idle();
        int width = area.getLastImageByType(WorkAreaView.TYPE_TEXT).b.getWidth();
        // A short first line does not widen the bitmap, so two lines are as wide as their widest
        // line.
        editor.hidenEdit.setText("ii\nabcWWW");
        TestSupport.idle();
        assertEquals(width, area.getLastImageByType(WorkAreaView.TYPE_TEXT).b.getWidth());

        WorkAreaView.Img photo = area.getImage(0);
        // removeAllImages empties the area and releases each image's bitmap.
        area.removeAllImages();
        assertEquals(0, area.getNumOfImages());
        assertNull(photo.b);
    }

    @Test
    public void drawingWithColourWidthEraserUndoRedoAndClear() throws Exception {
        EditorActivity editor = openEditor(1, Color.RED);
        WorkAreaView area = EditorActivity.workArea;
        tool(editor, TelmeLix.DRAW, true);
        // Draw colour is blue, and brush cell 3 sets a stroke of 24, so a line at y=100 still
        // colours y=108.
        pickInDialog(editor, TelmeLix.DRAW_COLOR, BLUE);
        assertEquals(Color.BLUE, TelmeLix.CURRENT_DRAW_COLOR);
        pickInDialog(editor, TelmeLix.BRUSH, 3);
        assertEquals(24, TelmeLix.CURRENT_BRUSH_STROKE);
        stroke(area, 40, 280, 100);
        assertEquals(Color.BLUE, finish(editor).getPixel(160, 108));

        // Eraser cell 5 turns on erase mode. The same stroke removes the blue, so the red photo
        // shows again.
        pickInDialog(editor, TelmeLix.ERASE, 5);
        assertTrue(area.eraser);
        stroke(area, 40, 280, 100);
        assertEquals(Color.RED, finish(editor).getPixel(160, 100));
        // Undo brings the blue line back, and redo erases it again.
        tool(editor, TelmeLix.UNDO, false);
        assertEquals(Color.BLUE, finish(editor).getPixel(160, 100));
        tool(editor, TelmeLix.REDO, false);
        assertEquals(Color.RED, finish(editor).getPixel(160, 100));
        tool(editor, TelmeLix.UNDO, false);
        // Clear, once confirmed, drops both the drawn and the undone paths, leaving the photo
        // alone.
        tool(editor, TelmeLix.CLEAR, false);
        TestSupport.answerYes();
        assertEquals(0, area.paths.size() + area.undonePaths.size());
        assertEquals(Color.RED, finish(editor).getPixel(160, 100));
    }

    @Test
    public void makeBitmapRendersAtDoubleSizeAndLeavesTheWorkAreaAsItWas() throws Exception {
        EditorActivity editor = openEditor(1, Color.RED);
        WorkAreaView area = EditorActivity.workArea;
        tool(editor, TelmeLix.FORMAT, true);
        pickInDialog(editor, TelmeLix.FRAME, 1);
        tool(editor, TelmeLix.DRAW, true);
        pickInDialog(editor, TelmeLix.DRAW_COLOR, BLUE);
        stroke(area, 40, 280, 100);
        WorkAreaView.Img photo = area.getLastImageByType(WorkAreaView.TYPE_PHOTO);
        // Positions and scales of the photo and frame are recorded so they can be compared after
        // rendering.
        float[] before = {photo.getCenterX(), photo.getScaleX(), photo.getMaxX(), area.frame.getMaxX(), area.frame.getScaleX()};
        RectF drawn = new RectF(), after = new RectF();
        area.paths.get(0).computeBounds(drawn, true);
        // makeBitmap renders at twice the on-screen size. The stroke at y=100 shows blue at y=200,
        // and the red photo shows at (100, 320).
        Bitmap big = editor.makeBitmap();
        area.paths.get(0).computeBounds(after, true);
        // Paths and image geometry must be the same after rendering, so scaling for output does
        // not change the live work area.
        assertEquals(drawn, after);
        assertArrayEquals(before, new float[]{photo.getCenterX(), photo.getScaleX(), photo.getMaxX(), area.frame.getMaxX(), area.frame.getScaleX()}, 0);
        assertEquals(Color.BLUE, big.getPixel(320, 200));
        assertEquals(Color.RED, big.getPixel(100, 320));
    }

    @Test
    public void backAsksThenANewSessionMovesAndDrawsAgain() throws Exception {
        EditorActivity editor = openEditor(1, Color.RED);
        tool(editor, TelmeLix.DRAW, true);
        editor.findViewById(R.id.buttonBack).performClick();
        // Confirming Back finishes the editor, which then reopens the gallery for a new session.
        TestSupport.answerYes();
        assertTrue(editor.isFinishing());
        EditorActivity second = pickPhotos(TestSupport.startNext(editor), 1);
        WorkAreaView area = EditorActivity.workArea;
        float x = area.getImage(0).getCenterX();
        // In the new session, draw mode from before is not active. A drag moves the photo by 40 px
        // and draws no path.
        TestSupport.drag(area, false, 100, 100, 140, 100);
        assertEquals(0, area.paths.size());
        assertEquals(x + 40, area.getImage(0).getCenterX(), 1);
        tool(second, TelmeLix.DRAW, true);
        stroke(area, 40, 280, 100);
        // Draw mode has to be chosen again. The line then shows in the current draw colour.
        assertEquals(TelmeLix.CURRENT_DRAW_COLOR, finish(second).getPixel(160, 100));
    }
}
