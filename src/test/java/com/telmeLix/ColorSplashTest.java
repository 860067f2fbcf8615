/*
 * Robolectric tests of the colour-splash editor: the photo shows in grey, and brush strokes reveal
 * its colour. The splash helper seeds one solid-colour photo and opens it through tile 5, and the
 * tool helper taps a footer tool and optionally a cell of the dialog it opens. The tests check
 * stroke width, the eraser that puts grey back, undo and redo, and a filter that affects only the
 * coloured layer, by reading pixels from finish.
 */
package com.telmeLix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.telmeLix.helpers.appHelpers.TelmeLix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorSplashTest {

    /** Home tile 5 -> ColorSplashGallery -> tap the photo -> ColorSplashActivity. */
    private static ColorSplashActivity splash(int color) throws Exception {
        TestSupport.setUpPhotos(64, color);
        return TestSupport.fromHome(5, 0);
    }

    /** Taps a tool of the splash footer and, if it opens a grid dialog, the dialog's item at `position`. */
    private static void tool(ColorSplashActivity a, int tag, int position) {
        a.getImageViewByTypeInTag(tag, false).performClick();
        // A negative position means the tool opens no dialog, as undo and redo do.
        if (position >= 0) TestSupport.tapDialogCell(ShadowDialog.getLatestDialog(), position);
    }

    private static boolean isGrey(int c) {
        return Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c);
    }

    @Test
    public void photoShowsGreyStrokesOfTheChosenWidthRevealColourEraserPutsGreyBackUndoRedo() throws Exception {
        ColorSplashActivity a = splash(Color.RED);
        View canvas = a.findViewById(R.id.centerContainer);
        int s = canvas.getWidth(), y = s / 2;
        // Before any stroke the whole photo is grey. It is checked to be not black, so a blank
        // render cannot pass.
        int grey = TestSupport.finish(a).getPixel(s / 2, y);
        assertTrue(isGrey(grey));
        assertNotEquals(Color.BLACK, grey);

        // Brush cell 5 gives a wide stroke. Red at y+20 and grey at y+30 mean its half-width lies
        // between 20 and 30 px.
        tool(a, TelmeLix.SPLASH_DRAW, 5);
        TestSupport.stroke(canvas, s / 8f, y, s * 7 / 8f, y);
        Bitmap shot = TestSupport.finish(a);
        assertEquals(Color.RED, shot.getPixel(s / 2, y));
        assertEquals(Color.RED, shot.getPixel(s / 2, y + 20));
        assertEquals(grey, shot.getPixel(s / 2, y + 30));
        assertEquals(grey, shot.getPixel(s / 2, s / 8));

        // Eraser cell 1 is thin. A stroke along y+16 greys that row only between s/4 and 3s/4, so
        // y and s/6 stay red.
        tool(a, TelmeLix.SPLASH_ERASE, 1);
        TestSupport.stroke(canvas, s / 4f, y + 16, s * 3 / 4f, y + 16);
        shot = TestSupport.finish(a);
        assertEquals(grey, shot.getPixel(s / 2, y + 16));
        assertEquals(Color.RED, shot.getPixel(s / 2, y));
        assertEquals(Color.RED, shot.getPixel(s / 6, y + 16));

        // Undo brings back the red removed by the erase, and redo removes it again.
        tool(a, TelmeLix.SPLASH_UNDO, -1);
        assertEquals(Color.RED, TestSupport.finish(a).getPixel(s / 2, y + 16));
        tool(a, TelmeLix.SPLASH_REDO, -1);
        assertEquals(grey, TestSupport.finish(a).getPixel(s / 2, y + 16));
    }

    @Test
    public void filterChangesTheColourLayerOnlyAndFinishShowsTheResult() throws Exception {
        ColorSplashActivity a = splash(Color.BLUE);
        View canvas = a.findViewById(R.id.centerContainer);
        int s = canvas.getWidth(), y = s / 2;
        TestSupport.stroke(canvas, s / 4f, y, s * 3 / 4f, y);
        assertEquals(Color.BLUE, TestSupport.finish(a).getPixel(s / 2, y));

        // Filter cell 1 greys the coloured layer. The stroke then matches the untouched grey at
        // s/8, and the output keeps the canvas width.
        tool(a, TelmeLix.SPLASH_FILTER, 1);
        Bitmap shot = TestSupport.finish(a);
        assertEquals(s, shot.getWidth());
        assertTrue(isGrey(shot.getPixel(s / 2, y)));
        assertEquals(shot.getPixel(s / 2, s / 8), shot.getPixel(s / 2, y));
        // Filter cell 0 restores the original colour in the stroke, while the rest stays grey.
        tool(a, TelmeLix.SPLASH_FILTER, 0);
        shot = TestSupport.finish(a);
        assertEquals(Color.BLUE, shot.getPixel(s / 2, y));
        assertTrue(isGrey(shot.getPixel(s / 2, s / 8)));
        assertEquals(FinishActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
