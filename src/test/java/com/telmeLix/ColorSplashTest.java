package com.telmeLix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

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
        NewStartActivity home = TestSupport.start(NewStartActivity.class, null);
        home.onNewStartAdapterClick(5);
        Activity gallery = TestSupport.startNext(home);
        TestSupport.tapCell(gallery, R.id.gridGallery, 0);
        return TestSupport.startNext(gallery);
    }

    private static Bitmap finish(EditorActivity editor) {
        editor.findViewById(R.id.buttonFinish).performClick();
        return TelmeLix.finishBitmap;
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static void stroke(View canvas, float x0, float x1, float y) {
        touch(canvas, MotionEvent.ACTION_DOWN, x0, y);
        touch(canvas, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y);
        touch(canvas, MotionEvent.ACTION_UP, x1, y);
    }

    /** Taps a tool of the splash footer and, if it opens a grid dialog, the dialog's item at `position`. */
    private static void tool(ColorSplashActivity a, int tag, int position) {
        a.getImageViewByTypeInTag(tag, false).performClick();
        if (position < 0) return;
        TestSupport.idle();
        RecyclerView grid = ShadowDialog.getLatestDialog().findViewById(R.id.dialogGridView);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imgQueue).performClick();
        TestSupport.idle();
    }

    private static boolean isGrey(int c) {
        return Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c);
    }

    @Test
    public void photoShowsGreyStrokesOfTheChosenWidthRevealColourEraserPutsGreyBackUndoRedo() throws Exception {
        ColorSplashActivity a = splash(Color.RED);
        View canvas = a.findViewById(R.id.centerContainer);
        int s = canvas.getWidth(), y = s / 2;
        int grey = finish(a).getPixel(s / 2, y);
        assertTrue(isGrey(grey));
        assertNotEquals(Color.BLACK, grey);

        tool(a, TelmeLix.SPLASH_DRAW, 5);
        stroke(canvas, s / 8f, s * 7 / 8f, y);
        Bitmap shot = finish(a);
        assertEquals(Color.RED, shot.getPixel(s / 2, y));
        assertEquals(Color.RED, shot.getPixel(s / 2, y + 20));
        assertEquals(grey, shot.getPixel(s / 2, y + 30));
        assertEquals(grey, shot.getPixel(s / 2, s / 8));

        tool(a, TelmeLix.SPLASH_ERASE, 1);
        stroke(canvas, s / 4f, s * 3 / 4f, y + 16);
        shot = finish(a);
        assertEquals(grey, shot.getPixel(s / 2, y + 16));
        assertEquals(Color.RED, shot.getPixel(s / 2, y));
        assertEquals(Color.RED, shot.getPixel(s / 6, y + 16));

        tool(a, TelmeLix.SPLASH_UNDO, -1);
        assertEquals(Color.RED, finish(a).getPixel(s / 2, y + 16));
        tool(a, TelmeLix.SPLASH_REDO, -1);
        assertEquals(grey, finish(a).getPixel(s / 2, y + 16));
    }

    @Test
    public void filterChangesTheColourLayerOnlyAndFinishShowsTheResult() throws Exception {
        ColorSplashActivity a = splash(Color.BLUE);
        View canvas = a.findViewById(R.id.centerContainer);
        int s = canvas.getWidth(), y = s / 2;
        stroke(canvas, s / 4f, s * 3 / 4f, y);
        assertEquals(Color.BLUE, finish(a).getPixel(s / 2, y));

        tool(a, TelmeLix.SPLASH_FILTER, 1);
        Bitmap shot = finish(a);
        assertEquals(s, shot.getWidth());
        assertTrue(isGrey(shot.getPixel(s / 2, y)));
        assertEquals(shot.getPixel(s / 2, s / 8), shot.getPixel(s / 2, y));
        tool(a, TelmeLix.SPLASH_FILTER, 0);
        shot = finish(a);
        assertEquals(Color.BLUE, shot.getPixel(s / 2, y));
        assertTrue(isGrey(shot.getPixel(s / 2, s / 8)));
        assertEquals(FinishActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
