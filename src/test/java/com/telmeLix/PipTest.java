/*
 * Robolectric tests of the picture-in-picture editor, reached through home tile position 3 and its
 * gallery's cell 1, a 128 px photo of 4 px red and blue stripes. A green photo sits at gallery
 * cell 0 and serves as the replacement whenever a tool asks for a new background or inner photo.
 * Sharpness is judged by counting exactly red or blue pixels, since mixed colours don't count.
 * Frames are told apart by the mask's left padding. Moves are checked on each image's scale and
 * centre, and static positions (`TelmeLix.CURRENT_PIP`, `filterPosition`) are checked across
 * changes.
 */
package com.telmeLix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.telmeLix.galleries.MirrorGallery;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PipTest {

    /** Home tile 4 -> gallery -> PiP editor with a photo of 4 px red and blue stripes; a green photo is also in the gallery (cell 0). */
    private static PipEditorActivity openPip() throws Exception {
        // The gallery lists the newest photo first, so green is cell 0 and the red photo, striped
        // by the next line, is cell 1.
        TestSupport.setUpPhotos(128, Color.RED, Color.GREEN);
        TestSupport.stripes(0, 4, Color.RED, Color.BLUE);
        return TestSupport.fromHome(3, 1);
    }

    /** Pure red or blue pixels on row y between x0 and x1. */
    private static int pure(Bitmap b, int y, int x0, int x1) {
        // Only exact red or blue count, so any pixel mixed from neighbouring stripes adds nothing.
        int n = 0;
        for (int x = x0; x < x1; x++) {
            int c = b.getPixel(x, y);
            if (c == Color.RED || c == Color.BLUE) n++;
        }
        return n;
    }

    /** The tool `tag` opens MirrorGallery for a result; the green photo is picked and handed back. */
    private static void pickGreen(PipEditorActivity pip, int tag) throws Exception {
        pick(pip, tag, 0);
    }

    /** Changes a photo through the gallery to its cell `cell`. */
    private static void pick(PipEditorActivity pip, int tag, int cell) throws Exception {
        // The tool starts MirrorGallery for a result with the tool tag as request code; the test
        // starts that gallery itself, taps a cell, and hands its result code and intent back to
        // the editor. The closing idle runs whatever the result handling posted.
        TestSupport.tool(pip, tag);
        ShadowActivity.IntentForResult request = shadowOf(pip).getNextStartedActivityForResult();
        assertEquals(tag, request.requestCode);
        MirrorGallery gallery = TestSupport.start(MirrorGallery.class, request.intent);
        TestSupport.tapCell(gallery, R.id.gridGallery, cell);
        shadowOf(pip).receiveResult(request.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        TestSupport.idle();
    }

    @Test
    public void showsThePhotoInTheFrameWindowOverABlurredCopyAndChangesFrame() throws Exception {
        PipEditorActivity pip = openPip();
        Bitmap done = TestSupport.finish(pip);
        // Row 160, x 90 to 229, is 140 pixels; more than half of them pure means sharp stripes
        // show through the frame window.
        assertTrue(pure(done, 160, 90, 230) > 70);
        // No pure pixel across row 30 means the background there is the blurred copy.
        assertEquals(0, pure(done, 30, 0, 320));
        assertEquals(80, pip.maskableMask.getPaddingLeft());

        TestSupport.tool(pip, TelmeLix.PIP_NEXT);
        // The next frame narrows the left padding from 80 to 60; going back restores 80.
        assertEquals(60, pip.maskableMask.getPaddingLeft());
        TestSupport.tool(pip, TelmeLix.PIP_PREVIOUS);
        assertEquals(80, pip.maskableMask.getPaddingLeft());
        TestSupport.tool(pip, TelmeLix.PIP_CHOSE);
        TestSupport.tapDialogCell(pip.dialog, 1);
        // Dialog cell 1 selects frame 2, the same frame the next tool reached, so the padding is
        // 60 again.
        assertEquals(2, TelmeLix.CURRENT_PIP);
        assertEquals(60, pip.maskableMask.getPaddingLeft());
        assertTrue(pure(TestSupport.finish(pip), 160, 90, 230) > 70);
    }

    @Test
    public void backgroundMovesChangesAndStaysBlurred() throws Exception {
        PipEditorActivity pip = openPip();
        assertEquals(2, pip.backgroundPip.getLastImage().filterPosition);
        // `pipOption2` comes before the gestures aimed at `backgroundPip`.
        pip.findViewById(R.id.pipOption2).performClick();
        float scale = pip.backgroundPip.getLastImage().getScaleX(), x = pip.backgroundPip.getLastImage().getCenterX();
        TestSupport.pinch(pip.backgroundPip, true, 160, 160, 100, 150);
        // Fingers spread from 100 to 150 px apart: 150 / 100 = 1.5 times the starting scale.
        assertEquals(1.5f * scale, pip.backgroundPip.getLastImage().getScaleX(), 0.01);
        TestSupport.drag(pip.backgroundPip, true, 30, 30, 60, 30);
        // A 30 px drag to the right moves the centre by 30, within 1 px.
        assertEquals(x + 30, pip.backgroundPip.getLastImage().getCenterX(), 1);

        pickGreen(pip, TelmeLix.PIP_CHANGE_BACKGROUND);
        assertEquals(Color.GREEN, TestSupport.finish(pip).getPixel(30, 30));
        assertTrue(pure(TestSupport.finish(pip), 160, 90, 230) > 70);
        // The static filter position stays at 2 after the background is replaced, so the new
        // background is filtered the same way.
        assertEquals(2, PipEditorActivity.filterPosition);
    }

    @Test
    public void innerPhotoMovesChangesAndKeepsItsFilterAcrossFrames() throws Exception {
        PipEditorActivity pip = openPip();
        // `pipOption3` comes before the drag on the inner photo, `pip`.
        pip.findViewById(R.id.pipOption3).performClick();
        float x = pip.pip.getLastImage().getCenterX();
        TestSupport.drag(pip.pip, true, 70, 70, 76, 70);
        assertEquals(x + 6, pip.pip.getLastImage().getCenterX(), 0.5);

        pickGreen(pip, TelmeLix.PIP_CHANGE_PIP);
        assertEquals(Color.GREEN, TestSupport.finish(pip).getPixel(160, 160));
        TestSupport.tool(pip, TelmeLix.FILTER);
        TestSupport.tapDialogCell(pip.dialog, 1);
        int grey = TestSupport.finish(pip).getPixel(160, 160);
        assertEquals(Color.red(grey), Color.blue(grey));
        // The grey keeps a high green channel because it came from the green photo.
        assertTrue(Color.green(grey) > 150);

        pip.findViewById(R.id.pipOption1).performClick();
        TestSupport.tool(pip, TelmeLix.PIP_NEXT);
        // After a frame change the centre pixel is unchanged, so the filter and the photo carry
        // over to the new frame.
        assertEquals(grey, TestSupport.finish(pip).getPixel(160, 160));
        assertEquals(1, pip.pip.getLastImage().filterPosition);
    }

    @Test
    public void aPhotoThatFailsToDecodeStillLoadsAndCanBeChanged() throws Exception {
        TestSupport.setUpPhotos(128, Color.RED, Color.GREEN);
        // `photo0.png` is the red photo behind gallery cell 1, so the URI the editor opens has no
        // file left to read.
        assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo0.png").delete());
        // Each AsyncTask now runs on its own daemon thread, waited for at most 10 s, so a stuck
        // decode fails this test instead of hanging it.
        TestSupport.boundTasks(10000);
        PipEditorActivity pip = TestSupport.fromHome(3, 1);
        // Both image views must have finished their first set-up despite the unreadable photo.
        assertFalse(pip.backgroundPip.firstInit || pip.pip.firstInit);
        pip.findViewById(R.id.pipOption3).performClick();
        pickGreen(pip, TelmeLix.PIP_CHANGE_PIP);
        assertEquals(Color.GREEN, TestSupport.finish(pip).getPixel(160, 160));
        // Picking the unreadable photo again still replaces the green inner photo.
        pick(pip, TelmeLix.PIP_CHANGE_PIP, 1);
        assertNotEquals(Color.GREEN, TestSupport.finish(pip).getPixel(160, 160));
    }
}
