/*
 * Robolectric tests that drive the background-eraser flow from the home screen through the eraser
 * screen, the background gallery and the layer editor, then check alpha and colour at chosen
 * pixels. The eraser helper seeds solid-colour photos and resets the static EraserController flags
 * before each run, so earlier tests leave no state behind. The editor helper chains four steps:
 * erase a band, press Next, pick a background in the gallery (and possibly its dialog), and start
 * the editor. Results that come back from the gallery and its dialog are delivered by hand with
 * receiveResult.
 */
package com.telmeLix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import androidx.test.platform.app.InstrumentationRegistry;

import com.telmeLix.galleries.NewGalleryEraserActivity;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.eraser.EraserArea;
import com.telmeLix.helpers.eraser.EraserController;
import com.telmeLix.helpers.eraser.EraserView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics mode is needed because every assertion reads real pixels from rendered bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundEraserTest {

    /** Home tile 7 -> BgdEraserGallery -> the eraser screen on the newest photo. */
    private EraseBackgroundActivity eraser(int... colors) throws Exception {
        // Each photo is 200 px and filled with one of `colors`, so any pixel the brush does not
        // touch keeps exactly that colour.
        TestSupport.setUpPhotos(200, colors);
        // These controller fields are static. Clearing them keeps a previous test's edit or
        // back-navigation flags from steering this screen.
        EraserController.CLICKED_ON_EDIT = EraserController.BACK_FROM_EDIT = false;
        EraserController.CURRENT_SELECTED = 0;
        // Tile 7, then gallery cell 0, opens the eraser on the newest photo.
        return TestSupport.fromHome(7, 0);
    }

    /**
     * Reads alpha from the view's working bitmap. The test first checks that this bitmap has the
     * same size as the view, so view coordinates index it directly.
     */
    private static int alphaAt(EraserView view, float x, float y) {
        return Color.alpha(view.tmpBitmap.getPixel((int) x, (int) y));
    }

    @Test
    public void brushErasesAndRestoresWithWidthAndOffsetUndoRedoAndNextHandsTheCutOutOn() throws Exception {
        EraseBackgroundActivity a = eraser(Color.BLUE);
        EraserView view = a.findViewById(R.id.eraserView);
        // Every later coordinate comes from the view size, so the test holds whatever size the
        // layout gives the view.
        int w = view.getWidth(), h = view.getHeight();
        assertEquals(w, view.tmpBitmap.getWidth());
        assertEquals(h, view.tmpBitmap.getHeight());
        ((SeekBar) a.findViewById(R.id.widthSeekBar)).setProgress(10);
        ((SeekBar) a.findViewById(R.id.offsetSeekBar)).setProgress(55);
        // The brush acts offset pixels above the finger. For example, at scale 1 the offset is 20,
        // so a stroke drawn along row y+20 erases row y.
        int offset = (int) (20 * view.scale);
        float y = h / 2f;
        // The stroke runs the full width along y+offset. The asserts show that row y is erased
        // while the finger's own row and the row 10*scale above y stay opaque, so the width
        // setting keeps the brush thinner than that.
        TestSupport.stroke(view, 0, y + offset, w, y + offset);
        assertEquals(0, alphaAt(view, w / 2f, y));
        assertEquals(255, alphaAt(view, w / 2f, y + offset));
        assertEquals(255, alphaAt(view, w / 2f, y - 10 * view.scale));
        // Switches the brush to restore mode. Stroking only the left half brings back alpha at w/4
        // and leaves 3w/4 erased.
        a.findViewById(R.id.reverseErase).performClick();
        TestSupport.stroke(view, 0, y + offset, w / 2f, y + offset);
        assertEquals(255, alphaAt(view, w / 4f, y));
        assertEquals(0, alphaAt(view, 3 * w / 4f, y));
        // The first undo reverses the restore, so w/4 is erased again. The second undo reverses
        // the erase, so 3w/4 is opaque. Redo then re-applies the erase, which shows that undo and
        // redo work on whole strokes in order.
        a.findViewById(R.id.undo).performClick();
        assertEquals(0, alphaAt(view, w / 4f, y));
        a.findViewById(R.id.undo).performClick();
        assertEquals(255, alphaAt(view, 3 * w / 4f, y));
        a.findViewById(R.id.redo).performClick();
        assertEquals(0, alphaAt(view, 3 * w / 4f, y));

        // Next publishes the cut-out on the controller singleton at the view's width. The erased
        // band is transparent and the untouched part is still exactly blue, and the next screen is
        // the eraser gallery.
        a.findViewById(R.id.next).performClick();
        Bitmap cut = EraserController.getMyInstance().erasedImage;
        assertEquals(w, cut.getWidth());
        assertEquals(0, Color.alpha(cut.getPixel(w / 2, (int) y)));
        assertEquals(Color.BLUE, cut.getPixel(w / 2, h / 4));
        assertEquals(NewGalleryEraserActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void floodFillTakesTheContiguousAreaColourFillTheColourAndUndoRedoKeepTheirOrder() throws Exception {
        EraseBackgroundActivity a = eraser(Color.BLUE);
        EraserView view = a.findViewById(R.id.eraserView);
        int w = view.getWidth(), h = view.getHeight();
        // A vertical stroke erases the centre column and splits the blue photo into two separate
        // regions.
        TestSupport.stroke(view, w / 2f, 0, w / 2f, h);
        a.findViewById(R.id.floodFill).performClick();
        // Flood fill clears only the region connected to the tapped point, so the right half keeps
        // full alpha.
        TestSupport.tap(view, w / 4f, h / 2f);
        assertEquals(0, alphaAt(view, w / 4f, h / 2f));
        assertEquals(255, alphaAt(view, 3 * w / 4f, h / 2f));
        a.findViewById(R.id.colorFill).performClick();
        // Colour fill at the right half removes the remaining blue pixels.
        TestSupport.tap(view, 3 * w / 4f, h / 2f);
        assertEquals(0, alphaAt(view, 3 * w / 4f, h / 2f));
        // Each row gives the alpha expected at (w/4, w*3/4) after the matching button. Undo
        // removes the colour fill, then the flood fill. Redo re-applies them in the same order,
        // and the last two undos go back again.
        int[][] states = {{0, 255}, {255, 255}, {0, 255}, {0, 0}, {0, 255}, {255, 255}};
        int[] buttons = {R.id.undo, R.id.undo, R.id.redo, R.id.redo, R.id.undo, R.id.undo};
        for (int i = 0; i < buttons.length; i++) {
            a.findViewById(buttons[i]).performClick();
            assertEquals("step " + i, states[i][0], alphaAt(view, w / 4f, h / 2f));
            assertEquals("step " + i, states[i][1], alphaAt(view, 3 * w / 4f, h / 2f));
        }
        // One more undo reverses the first stroke, so the centre column is opaque again. This
        // shows all three operations share one history.
        a.findViewById(R.id.undo).performClick();
        assertEquals(255, alphaAt(view, w / 2f, h / 2f));
    }

    /** Erases a band across the middle of the newest photo and picks the background at `cell` (and `dialogCell` of its dialog). */
    private EraserEditorActivity editor(int cell, int dialogCell, int... colors) throws Exception {
        EraseBackgroundActivity a = eraser(colors);
        EraserView view = a.findViewById(R.id.eraserView);
        // Erases a full-width band through the vertical middle, so the background shows only along
        // that band.
        TestSupport.stroke(view, 0, view.getHeight() / 2f, view.getWidth(), view.getHeight() / 2f);
        a.findViewById(R.id.next).performClick();
        // startNext brings up the activity that Next started, which is the background gallery.
        Activity gallery = TestSupport.startNext(a);
        TestSupport.tapCell(gallery, R.id.gridGallery, cell);
        // A negative dialogCell means the chosen gallery cell opens no dialog.
        if (dialogCell >= 0) pickInDialog(gallery, dialogCell);
        return TestSupport.startNext(gallery);
    }

    @Test
    public void photoBackgroundShowsUnderTheCutOutAndTheLayersMoveAndScale() throws Exception {
        // Cell 4 selects a photo background. With these colours it is green, and the cut-out is
        // blue.
        EraserEditorActivity editor = editor(4, -1, Color.GREEN, Color.BLUE);
        Bitmap done = TestSupport.finish(editor);
        int cx = done.getWidth() / 2, cy = done.getHeight() / 2;
        // The centre lies in the erased band, so the green background shows there. 30 px above it
        // is still the blue cut-out.
        assertEquals(Color.GREEN, done.getPixel(cx, cy));
        assertEquals(Color.BLUE, done.getPixel(cx, cy - 30));
        assertEquals(Color.GREEN, done.getPixel(cx, 2));
        EraserArea area = editor.eraserArea;
        // Index 1 is the cut-out and index 0 the background, so layers are stored back to front.
        EraserArea.Img cut = area.images.get(1);
        View surface = editor.findViewById(R.id.centerContainer);
        // A drag that starts on the cut-out moves only that layer, by (+20, +20), taking its
        // centre from (cx, cy) to (cx+20, cy+20).
        TestSupport.drag(surface, false, cx, cy - 30, cx + 20, cy - 10);
        assertEquals(cx + 20, cut.getCenterX(), 0.5);
        assertEquals(cy + 20, cut.getCenterY(), 0.5);
        // A pinch from 40 to 60 sets the scale to 60/40 = 1.5. The background layer's centre does
        // not move.
        TestSupport.pinch(surface, false, cx + 20, cy, 40, 60);
        assertEquals(1.5, cut.getScaleX(), 0.01);
        assertEquals(cx, area.images.get(0).getCenterX(), 0.5);

        // Option 1 targets the back layer, and option 3 opens its filter dialog. Cell 1 gives
        // grey, which shows only where the cut-out is erased.
        editor.findViewById(R.id.toolOption1).performClick();
        editor.findViewById(R.id.toolOption3).performClick();
        TestSupport.tapDialogCell(ShadowDialog.getLatestDialog(), 1);
        done = TestSupport.finish(editor);
        assertGray(done.getPixel((int) cut.getCenterX(), (int) cut.getCenterY()));
        // 40 px above the moved cut-out's centre it still covers the grey back layer with blue, so
        // the filter changed the back layer only.
        assertEquals(Color.BLUE, done.getPixel((int) cut.getCenterX(), (int) cut.getCenterY() - 40));

        // a new image releases both layers
        EraserArea.Img back = area.images.get(0);
        // Choosing New on the finish screen and confirming clears the editor's area and releases
        // the background layer's bitmap.
        TestSupport.<FinishActivity>startNext(editor).findViewById(R.id.buttonNew).performClick();
        TestSupport.answerYes();
        assertEquals(0, area.getNumOfImages());
        assertNull(back.b);
    }

    /**
     * Checks for an opaque grey, where all three channels are equal, without fixing its
     * brightness.
     */
    private static void assertGray(int pixel) {
        assertEquals(255, Color.alpha(pixel));
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.green(pixel), Color.blue(pixel));
    }

    /** The colour or pattern dialog that the background gallery starts for a result: picks `dialogCell`, hands the result back. */
    private static void pickInDialog(Activity gallery, int dialogCell) throws Exception {
        // The Intent is peeked rather than taken, so this same Intent can be matched when the
        // result is handed back with receiveResult below.
        Intent toDialog = shadowOf(gallery).peekNextStartedActivity();
        Activity dialog = TestSupport.startNext(gallery);
        TestSupport.tapDialogCell(ShadowDialog.getLatestDialog(), dialogCell);
        // Tapping a cell must close the dialog activity and set its result. Otherwise there would
        // be no result code or Intent to forward.
        assertTrue(dialog.isFinishing());
        shadowOf(gallery).receiveResult(toDialog, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    /** The back layer's Edit: the background gallery, started for a result, picks `cell` (and `dialogCell` of its dialog). */
    private static void changeBackground(EraserEditorActivity editor, int cell, int dialogCell) throws Exception {
        // Option 1 selects the back layer, and option 4 is its Edit, which starts the background
        // gallery for a result.
        editor.findViewById(R.id.toolOption1).performClick();
        editor.findViewById(R.id.toolOption4).performClick();
        Intent toGallery = shadowOf(editor).peekNextStartedActivity();
        Activity gallery = TestSupport.startNext(editor);
        TestSupport.tapCell(gallery, R.id.gridGallery, cell);
        if (dialogCell >= 0) pickInDialog(gallery, dialogCell);
        // The gallery finishes on its own once a choice is made, and its result is then given to
        // the editor as the answer to the peeked request.
        assertTrue(gallery.isFinishing());
        shadowOf(editor).receiveResult(toGallery, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    }

    @Test
    public void eachBackgroundChoiceShowsUnderTheErasedParts() throws Exception {
        // Cell 2 opens a pattern dialog, and its cell 0 gives two-colour stripes.
        EraserEditorActivity editor = editor(2, 0, Color.GREEN, Color.BLUE);
        EraserArea.Img cut = editor.eraserArea.getLastImage();
        int x = (int) cut.getCenterX(), y = (int) cut.getCenterY();
        Bitmap done = TestSupport.finish(editor);
        Set<Integer> seen = new HashSet<>();
        // A column of 17 pixels through the centre of the erased band must contain exactly the two
        // stripe colours and nothing else.
        for (int i = -8; i <= 8; i++) seen.add(done.getPixel(x, y + i));
        assertEquals(new HashSet<>(Arrays.asList(Color.rgb(220, 30, 30), Color.rgb(250, 220, 40))), seen);
        assertEquals(Color.BLUE, done.getPixel(x, y - 30));
        // Gallery cell 1 with dialog cell 4 changes the background to solid red.
        changeBackground(editor, 1, 4);
        assertEquals(Color.RED, TestSupport.finish(editor).getPixel(x, y));
        // Cell 4 selects the green photo again.
        changeBackground(editor, 4, -1);
        done = TestSupport.finish(editor);
        assertEquals(Color.GREEN, done.getPixel(x, y));
        assertEquals(Color.BLUE, done.getPixel(x, y - 30));
        // Cell 0 means no background. The erased band becomes transparent, and the area keeps only
        // the cut-out layer.
        changeBackground(editor, 0, -1);
        done = TestSupport.finish(editor);
        assertEquals(0, Color.alpha(done.getPixel(x, y)));
        assertEquals(Color.BLUE, done.getPixel(x, y - 30));
        assertEquals(1, editor.eraserArea.getNumOfImages());
        // Finish starts FinishActivity.
        assertEquals(FinishActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editingTheCutOutAgainReturnsTheNewOneWithItsFilter() throws Exception {
        // Cell 0 means no background, so the erased band stays transparent.
        EraserEditorActivity editor = editor(0, -1, Color.BLUE);
        EraserArea.Img cut = editor.eraserArea.getLastImage();
        int x = (int) cut.getCenterX(), y = (int) cut.getCenterY();
        // Option 2 targets the cut-out layer and option 3 opens its filter dialog. Cell 1 turns
        // the cut-out grey.
        editor.findViewById(R.id.toolOption2).performClick();
        editor.findViewById(R.id.toolOption3).performClick();
        TestSupport.tapDialogCell(ShadowDialog.getLatestDialog(), 1);
        Bitmap done = TestSupport.finish(editor);
        assertGray(done.getPixel(x, y - 30));
        assertEquals(0, Color.alpha(done.getPixel(x, y)));

        // Option 4 on the cut-out goes back to the existing eraser screen, brought to the front
        // rather than started again.
        editor.findViewById(R.id.toolOption4).performClick();
        Intent again = shadowOf(editor).getNextStartedActivity();
        assertEquals(EraseBackgroundActivity.class.getName(), again.getComponent().getClassName());
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        // The running eraser is reached through the app singleton, because the reorder brings
        // forward the instance that already exists.
        EraseBackgroundActivity eraser = TelmeLix.getInstance().mEraseBackgroundActivity;
        EraserView view = eraser.findViewById(R.id.eraserView);
        // Restoring along the same band that was erased makes the cut-out whole again.
        eraser.findViewById(R.id.reverseErase).performClick();
        TestSupport.stroke(view, 0, view.getHeight() / 2f, view.getWidth(), view.getHeight() / 2f);
        eraser.findViewById(R.id.next).performClick();
        // Next also reorders the editor to the front instead of starting a new one.
        assertTrue((shadowOf(eraser).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        // Pausing and resuming the editor is what takes in the new cut-out. Grey at the former
        // hole shows the new image arrived with the earlier filter applied.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(editor);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(editor);
        assertGray(TestSupport.finish(editor).getPixel(x, y));
    }
}
