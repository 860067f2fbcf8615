package com.telmeLix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.telmeLix.galleries.NewGalleryEraserActivity;
import com.telmeLix.helpers.eraser.EraserController;
import com.telmeLix.helpers.eraser.EraserView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundEraserTest {

    /** Home tile 7 -> BgdEraserGallery -> the eraser screen on the newest photo. */
    private EraseBackgroundActivity eraser(int... colors) throws Exception {
        TestSupport.setUpPhotos(64, colors);
        NewStartActivity home = TestSupport.start(NewStartActivity.class, null);
        home.onNewStartAdapterClick(7);
        android.app.Activity gallery = TestSupport.startNext(home);
        TestSupport.tapCell(gallery, R.id.gridGallery, 0);
        return TestSupport.startNext(gallery);
    }

    private static void touch(EraserView view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static void stroke(EraserView view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    private static void tap(EraserView view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    private static int alphaAt(EraserView view, float x, float y) {
        return Color.alpha(view.tmpBitmap.getPixel((int) x, (int) y));
    }

    @Test
    public void brushErasesAndRestoresWithWidthAndOffsetUndoRedoAndNextHandsTheCutOutOn() throws Exception {
        EraseBackgroundActivity a = eraser(Color.BLUE);
        EraserView view = a.findViewById(R.id.eraserView);
        int w = view.getWidth(), h = view.getHeight();
        assertEquals(w, view.tmpBitmap.getWidth());
        assertEquals(h, view.tmpBitmap.getHeight());
        ((SeekBar) a.findViewById(R.id.widthSeekBar)).setProgress(10);
        ((SeekBar) a.findViewById(R.id.offsetSeekBar)).setProgress(55);
        int offset = (int) (20 * view.scale);
        float y = h / 2f;
        stroke(view, 0, y + offset, w, y + offset);
        assertEquals(0, alphaAt(view, w / 2f, y));
        assertEquals(255, alphaAt(view, w / 2f, y + offset));
        assertEquals(255, alphaAt(view, w / 2f, y - 10 * view.scale));
        a.findViewById(R.id.reverseErase).performClick();
        stroke(view, 0, y + offset, w / 2f, y + offset);
        assertEquals(255, alphaAt(view, w / 4f, y));
        assertEquals(0, alphaAt(view, 3 * w / 4f, y));
        a.findViewById(R.id.undo).performClick();
        assertEquals(0, alphaAt(view, w / 4f, y));
        a.findViewById(R.id.undo).performClick();
        assertEquals(255, alphaAt(view, 3 * w / 4f, y));
        a.findViewById(R.id.redo).performClick();
        assertEquals(0, alphaAt(view, 3 * w / 4f, y));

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
        stroke(view, w / 2f, 0, w / 2f, h);
        a.findViewById(R.id.floodFill).performClick();
        tap(view, w / 4f, h / 2f);
        assertEquals(0, alphaAt(view, w / 4f, h / 2f));
        assertEquals(255, alphaAt(view, 3 * w / 4f, h / 2f));
        a.findViewById(R.id.colorFill).performClick();
        tap(view, 3 * w / 4f, h / 2f);
        assertEquals(0, alphaAt(view, 3 * w / 4f, h / 2f));
        int[][] states = {{0, 255}, {255, 255}, {0, 255}, {0, 0}, {0, 255}, {255, 255}};
        int[] buttons = {R.id.undo, R.id.undo, R.id.redo, R.id.redo, R.id.undo, R.id.undo};
        for (int i = 0; i < buttons.length; i++) {
            a.findViewById(buttons[i]).performClick();
            assertEquals("step " + i, states[i][0], alphaAt(view, w / 4f, h / 2f));
            assertEquals("step " + i, states[i][1], alphaAt(view, 3 * w / 4f, h / 2f));
        }
        a.findViewById(R.id.undo).performClick();
        assertEquals(255, alphaAt(view, w / 2f, h / 2f));
    }
}
