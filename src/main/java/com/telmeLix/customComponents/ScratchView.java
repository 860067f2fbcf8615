/*
 * Works with four bitmaps: the grey tmpBitmap, the colour startBitmap, the mask bmpForCanvas drawn
 * through canvas c, and a compositing cache, mFillCache. Each touch stroke gets its own Path and
 * Paint; it is drawn on the mask as it grows and recorded when the finger lifts. Undo and redo
 * move the last stroke between lists and set drawAll, so that onDraw rebuilds the mask from the
 * strokes that remain. Touches and drawing do nothing until a caller sets the bitmaps and c;
 * onStop recycles the bitmaps and clears them again.
 */
package com.telmeLix.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Colour splash canvas: shows the grey tmpBitmap, and startBitmap (the colour photo) where the strokes painted
 * the mask bmpForCanvas; eraser strokes clear the mask. Strokes can be undone and redone.
 */
public class ScratchView extends View {
    public Bitmap tmpBitmap, bmpForCanvas, startBitmap, mFillCache;
    public Canvas c, mFillCanvas;
    public ArrayList<Path> paths = new ArrayList<>(), undonePaths = new ArrayList<>();
    public ArrayList<Paint> paints = new ArrayList<>(), undonePaints = new ArrayList<>();
    public boolean eraser, drawAll, firstSizeChanged;
    private float strokeWidth;
    private Path path;
    private Paint paint;
    private final Paint maskPaint = new Paint();

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // DST_IN keeps the destination, the colour photo, only where the mask has alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setScratchWidth(float width) {
        strokeWidth = width;
    }

    public void setDraw() {
        eraser = false;
    }

    public void setErase() {
        eraser = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false before c is set refuses the touch, so it goes to other views.
        if (c == null)
            return false;
        float x = event.getX(), y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            path = new Path();
            path.moveTo(x, y);
            // Moving x a little after moveTo makes the first lineTo a tiny segment, so a tap
            // without movement still leaves a round dot.
            x += 0.1f;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(strokeWidth);
            if (eraser)
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // Starting a new stroke drops the redo history.
            undonePaths.clear();
            undonePaints.clear();
        }
        // Move or up events with no stroke in progress, such as those after an up, are ignored.
        if (path == null)
            return true;
        path.lineTo(x, y);
        // The whole path so far is drawn onto the mask again at every event.
        c.drawPath(path, paint);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            paths.add(path);
            paints.add(paint);
            path = null;
        }
        invalidate();
        return true;
    }

    /** After an aspect change the layers follow the view's new size, and so do the strokes. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs only after the caller has set firstSizeChanged, with a layer present, and only when
        // the size really differs from the layer.
        if (!firstSizeChanged || tmpBitmap == null || w == 0 || h == 0 || (w == tmpBitmap.getWidth() && h == tmpBitmap.getHeight()))
            return;
        Matrix matrix = new Matrix();
        // For example, going from 1000x800 to 500x400 scales both axes by 0.5, and the strokes
        // shrink to match.
        matrix.setScale((float) w / tmpBitmap.getWidth(), (float) h / tmpBitmap.getHeight());
        for (Path p : paths)
            p.transform(matrix);
        for (Path p : undonePaths)
            p.transform(matrix);
        tmpBitmap = Bitmap.createScaledBitmap(tmpBitmap, w, h, true);
        startBitmap = Bitmap.createScaledBitmap(startBitmap, w, h, true);
        // The mask is created again, empty, at the new size; drawAll makes onDraw replay the
        // scaled strokes into it.
        bmpForCanvas = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        c = new Canvas(bmpForCanvas);
        drawAll = true;
        // Cleared so that only one resize is handled until the caller sets the flag again.
        firstSizeChanged = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tmpBitmap == null || startBitmap == null || c == null)
            return;
        if (drawAll) {
            // Replaying starts from an empty mask, so undone strokes disappear.
            bmpForCanvas.eraseColor(Color.TRANSPARENT);
            for (int i = 0; i < paths.size(); i++)
                c.drawPath(paths.get(i), paints.get(i));
            drawAll = false;
        }
        // The cache is allocated again only when the colour bitmap's size changes.
        if (mFillCache == null || mFillCache.getWidth() != startBitmap.getWidth() || mFillCache.getHeight() != startBitmap.getHeight()) {
            mFillCache = Bitmap.createBitmap(startBitmap.getWidth(), startBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            mFillCanvas = new Canvas(mFillCache);
        }
        // Cleared on every frame so that colour from the last frame does not remain outside the
        // current mask.
        mFillCache.eraseColor(Color.TRANSPARENT);
        mFillCanvas.drawBitmap(startBitmap, 0, 0, null);
        mFillCanvas.drawBitmap(bmpForCanvas, 0, 0, maskPaint);
        canvas.drawBitmap(tmpBitmap, 0, 0, null);
        // The masked colour is drawn over the full grey image.
        canvas.drawBitmap(mFillCache, 0, 0, null);
    }

    public void onClickUndo() {
        move(paths, paints, undonePaths, undonePaints);
    }

    public void onClickRedo() {
        move(undonePaths, undonePaints, paths, paints);
    }

    private void move(ArrayList<Path> fromPaths, ArrayList<Paint> fromPaints, ArrayList<Path> toPaths, ArrayList<Paint> toPaints) {
        // With nothing to move, undo or redo does nothing.
        if (fromPaths.size() > 0) {
            toPaths.add(fromPaths.remove(fromPaths.size() - 1));
            toPaints.add(fromPaints.remove(fromPaints.size() - 1));
            drawAll = true;
            invalidate();
        }
    }

    public void onStop() {
        // After recycling, everything is set to null, so onDraw and touches do nothing until new
        // bitmaps and c are set.
        for (Bitmap bitmap : new Bitmap[]{tmpBitmap, bmpForCanvas, startBitmap, mFillCache})
            if (bitmap != null)
                bitmap.recycle();
        tmpBitmap = bmpForCanvas = startBitmap = mFillCache = null;
        c = mFillCanvas = null;
    }
}
