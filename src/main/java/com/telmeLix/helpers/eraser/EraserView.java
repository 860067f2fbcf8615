/*
 * Rebuilds an erased photo from an ordered list of steps: brush paths, contiguous flood fills and
 * whole-image colour fills. Each new step is applied to its mask at once and also kept in steps.
 * Undo and redo move the last step of one type between steps and undone, then clear both masks and
 * replay every remaining step oldest first. The host must set startBitmap, tmpBitmap,
 * bmpForCanvas, colorFlood and c before touches arrive. Until tmpBitmap is set, onTouchEvent
 * returns false.
 */
package com.telmeLix.helpers.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The erasing canvas: shows startBitmap less what is erased, as tmpBitmap. Brush strokes mark bmpForCanvas (erase) or
 * clear both masks (restore); flood and colour fills mark colorFlood. Steps replay in order on undo and redo.
 */
public class EraserView extends View {
    /**
     * Callbacks to the host. touchStart gets the brush point already shifted up by OFFSET. Fills
     * report with fromUndo false, and nothing in this view passes true.
     */
    public interface EraseInterface {
        void touchStart(float x, float y);

        void touchUp();

        void successFlood(boolean fromUndo);

        void successColorFill(boolean fromUndo);
    }

    /**
     * TOLERANCE is the largest per-channel difference similar accepts. A red of 200 matches 235
     * but not 241.
     */
    private static final int PATH = 0, FLOOD = 1, COLOR = 2, TOLERANCE = 40;

    /** One step: a brush path with its paint, or the pixels a fill removed. */
    private static class Step {
        /**
         * Defaults to 0, which is PATH, so strokes made in onTouchEvent never set it.
         */
        int type;
        Path path;
        Paint paint;
        /**
         * Indices y * w + x into a bitmap of tmpBitmap's width. Set only for FLOOD and COLOR
         * steps.
         */
        int[] pixels;
    }

    public Bitmap startBitmap, tmpBitmap, bmpForCanvas, colorFlood;
    public Canvas c;
    public boolean enableDrawCircles, drawAll, eraser, floodFill, colorFill;
    public float scale = 1;
    public int OFFSET;
    private EraseInterface listener;
    /**
     * steps replay oldest first. Starting a stroke or a fill empties undone, so redo only follows
     * undo.
     */
    private final ArrayList<Step> steps = new ArrayList<>(), undone = new ArrayList<>();
    private Step current;
    /**
     * A touchX of -1 means no touch yet, so onDraw draws no brush circles.
     */
    private float strokeWidth, touchX = -1, touchY = -1;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG), maskPaint = new Paint();

    public EraserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Screen diagonal in inches. For example, 1080x1920 at 420 dpi gives about 2203 / 420,
        // which is about 5.2.
        double inches = Math.sqrt(dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels) / dm.densityDpi;
        // The density is multiplied by 2 above 9 inches, by 1.5 above 6 inches, and by 1
        // otherwise. A 5.2-inch phone therefore keeps just the density.
        scale = dm.density * (inches > 9 ? 2 : inches > 6 ? 1.5f : 1);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.RED);
        // With DST_OUT, opaque mask pixels remove the photo beneath them and transparent ones
        // leave it.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    public void setMyInstance(EraseInterface listener) {
        this.listener = listener;
    }

    public void setScratchWidth(float width) {
        // The paint takes this width at ACTION_DOWN, so a change affects only strokes started
        // afterwards.
        strokeWidth = width * scale;
    }

    public void setDraw() {
        eraser = false;
    }

    public void setErase() {
        eraser = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tmpBitmap == null)
            return false;
        float x = event.getX(), y = event.getY();
        // Fills act on the lift and use the raw touch point. Only brush strokes are shifted by
        // OFFSET.
        if (floodFill || colorFill) {
            if (event.getAction() == MotionEvent.ACTION_UP)
                fill((int) x, (int) y, floodFill);
            return true;
        }
        // Stored before the shift, so onDraw can mark both the finger and the point being drawn.
        touchX = x;
        touchY = y;
        y -= OFFSET;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                current = new Step();
                current.path = new Path();
                current.path.moveTo(x, y);
                // A tiny segment makes a tap without movement still leave a round dot.
                current.path.lineTo(x + 0.1f, y);
                current.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                current.paint.setStyle(Paint.Style.STROKE);
                current.paint.setStrokeCap(Paint.Cap.ROUND);
                current.paint.setStrokeJoin(Paint.Join.ROUND);
                current.paint.setStrokeWidth(strokeWidth);
                // With eraser set, the stroke uses CLEAR and wipes mask pixels, which brings the
                // photo back. Otherwise it paints opaque black, the Paint default, into the mask.
                if (eraser)
                    current.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                undone.clear();
                if (listener != null)
                    listener.touchStart(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null)
                    current.path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    current.path.lineTo(x, y);
                    steps.add(current);
                    // Only a finished stroke joins steps. Once current is null, the live redraw
                    // below is skipped.
                    apply(current);
                    current = null;
                    compose();
                    if (listener != null)
                        listener.touchUp();
                }
                break;
        }
        // While a stroke is in progress, the whole path so far is drawn again on each event, so
        // the cut follows the finger before the stroke is stored.
        if (current != null) {
            apply(current);
            compose();
        }
        invalidate();
        return true;
    }

    /** Removes the contiguous area (flood) or every pixel (colour) of a colour like the one at (x, y). */
    private void fill(int x, int y, boolean contiguous) {
        int w = tmpBitmap.getWidth(), h = tmpBitmap.getHeight();
        if (x < 0 || y < 0 || x >= w || y >= h)
            return;
        // Reads the composed result, so already erased pixels are transparent and never match.
        int[] px = new int[w * h];
        tmpBitmap.getPixels(px, 0, w, 0, 0, w, h);
        int target = px[y * w + x];
        // Tapping a fully transparent pixel adds no step and fires no callback.
        if (Color.alpha(target) == 0)
            return;
        int[] found = new int[w * h];
        int n = 0;
        if (contiguous) {
            boolean[] seen = new boolean[w * h];
            // Every index is marked seen when pushed, so each is pushed at most once and w * h
            // slots suffice.
            int[] stack = new int[w * h];
            int top = 0;
            stack[top++] = y * w + x;
            seen[y * w + x] = true;
            while (top > 0) {
                int i = stack[--top], ix = i % w;
                found[n++] = i;
                // The column checks stop left and right from wrapping to the next row.
                // Out-of-range up and down indices are filtered below. With w = 10, i = 15 yields
                // 14, 16, 5 and 25.
                int[] next = {ix > 0 ? i - 1 : -1, ix < w - 1 ? i + 1 : -1, i - w, i + w};
                for (int j : next) {
                    if (j >= 0 && j < w * h && !seen[j] && similar(px[j], target)) {
                        seen[j] = true;
                        stack[top++] = j;
                    }
                }
            }
        } else {
            // A colour fill takes every similar pixel anywhere, whether or not it is connected.
            for (int i = 0; i < px.length; i++)
                if (similar(px[i], target))
                    found[n++] = i;
        }
        Step step = new Step();
        step.type = contiguous ? FLOOD : COLOR;
        // Only the n filled entries are kept.
        step.pixels = Arrays.copyOf(found, n);
        steps.add(step);
        undone.clear();
        apply(step);
        compose();
        invalidate();
        if (listener != null) {
            if (contiguous)
                listener.successFlood(false);
            else
                listener.successColorFill(false);
        }
    }

    private static boolean similar(int a, int b) {
        // The candidate must be visible, and only RGB are compared; the target's own alpha was
        // checked in fill.
        return Color.alpha(a) != 0 && Math.abs(Color.red(a) - Color.red(b)) <= TOLERANCE
                && Math.abs(Color.green(a) - Color.green(b)) <= TOLERANCE && Math.abs(Color.blue(a) - Color.blue(b)) <= TOLERANCE;
    }

    private void apply(Step step) {
        if (step.type == PATH) {
            // If the paint has an xfermode, which happens only for eraser strokes, the path also
            // clears colorFlood, so it restores fill marks too.
            c.drawPath(step.path, step.paint);
            if (step.paint.getXfermode() != null)
                new Canvas(colorFlood).drawPath(step.path, step.paint);
        } else {
            // A fill step sets its recorded pixels of colorFlood to opaque black. The indices
            // assume colorFlood has tmpBitmap's width.
            int w = colorFlood.getWidth(), h = colorFlood.getHeight();
            int[] px = new int[w * h];
            colorFlood.getPixels(px, 0, w, 0, 0, w, h);
            for (int i : step.pixels)
                px[i] = Color.BLACK;
            colorFlood.setPixels(px, 0, w, 0, 0, w, h);
        }
    }

    /** tmpBitmap = startBitmap with both masks cut out. */
    private void compose() {
        // Cleared first so the photo is not drawn over the previous result.
        tmpBitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(tmpBitmap);
        canvas.drawBitmap(startBitmap, 0, 0, null);
        canvas.drawBitmap(bmpForCanvas, 0, 0, maskPaint);
        canvas.drawBitmap(colorFlood, 0, 0, maskPaint);
    }

    /**
     * Starting from empty masks makes undo exact. The cost grows with the number of steps.
     */
    private void replay() {
        bmpForCanvas.eraseColor(Color.TRANSPARENT);
        colorFlood.eraseColor(Color.TRANSPARENT);
        for (Step step : steps)
            apply(step);
        compose();
    }

    /** Moves the last step of a type from one stack to the other and redraws. */
    private void move(int type, ArrayList<Step> from, ArrayList<Step> to) {
        // Other step types are skipped, so undoing a stroke leaves later fills in place. If no
        // step of that type exists, nothing is redrawn.
        for (int i = from.size() - 1; i >= 0; i--) {
            if (from.get(i).type == type) {
                to.add(from.remove(i));
                replay();
                invalidate();
                return;
            }
        }
    }

    public void onClickUndo() {
        move(PATH, steps, undone);
    }

    public void onClickRedo() {
        move(PATH, undone, steps);
    }

    public void requestUndoFloodFill() {
        move(FLOOD, steps, undone);
    }

    public void requestRedoFloodFill() {
        move(FLOOD, undone, steps);
    }

    public void requestUndoColorFill() {
        move(COLOR, steps, undone);
    }

    public void requestRedoColorFill() {
        move(COLOR, undone, steps);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tmpBitmap == null || tmpBitmap.isRecycled())
            return;
        // drawAll is a one-shot request for a full replay before the next frame.
        if (drawAll) {
            drawAll = false;
            replay();
        }
        canvas.drawBitmap(tmpBitmap, 0, 0, null);
        // The small circle marks the finger. The brush-sized circle sits OFFSET above it, where
        // the stroke lands.
        if (enableDrawCircles && touchX >= 0) {
            canvas.drawCircle(touchX, touchY, strokeWidth / 4, circlePaint);
            canvas.drawCircle(touchX, touchY - OFFSET, strokeWidth / 2, circlePaint);
        }
    }

    public void onStop() {
        // After this, onDraw returns early because tmpBitmap is recycled.
        for (Bitmap b : new Bitmap[]{startBitmap, tmpBitmap, bmpForCanvas, colorFlood})
            if (b != null)
                b.recycle();
    }
}
