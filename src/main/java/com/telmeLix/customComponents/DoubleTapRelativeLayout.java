package com.telmeLix.customComponents;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** Holds a face area and draws it zoomed 2x onto a double-tapped face; touches reach the area unchanged (it maps them). */
public class DoubleTapRelativeLayout extends RelativeLayout implements FaceArea.OnSelectInterface, SwapFaceArea.OnSelectInterface {
    boolean zoomed = false;
    float zoomX, zoomY;

    public DoubleTapRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onSelectImage(int id) {
    }

    // called at each toggle of the area's isZoomed: zoom in with (x, y) at the centre, or back out (then (0, 0, 1))
    @Override
    public void onDoubleTap(float x, float y, float scale) {
        // Toggles without reading scale, so calls must alternate in step with the area's zoom.
        zoomed = !zoomed;
        zoomX = x;
        zoomY = y;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // save and restore keep the zoom from leaking into later drawing.
        canvas.save();
        if (zoomed) {
            // Moves (zoomX, zoomY) to the view's centre at 2x: in a 400x300 view, the point (100,
            // 50) is drawn at (200, 150).
            canvas.translate(getWidth() / 2f, getHeight() / 2f);
            canvas.scale(2, 2);
            canvas.translate(-zoomX, -zoomY);
        }
        // Only drawing goes through the transform; touch dispatch is left as it is.
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
