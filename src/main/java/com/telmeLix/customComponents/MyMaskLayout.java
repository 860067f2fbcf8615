/*
 * A RelativeLayout that clips what its children draw to a mask bitmap. Children draw into an
 * offscreen layer, the mask is drawn over them with DST_IN, and only child pixels under the mask's
 * alpha survive when the layer is composited. With no mask set, the children draw unchanged.
 */
package com.telmeLix.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.RelativeLayout;

public class MyMaskLayout extends RelativeLayout {

    Paint mPaint;
    Bitmap mFinalMask;
    private PorterDuffXfermode mPorterDuffXferMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    public MyMaskLayout(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    /**
     * The mask is drawn at 0,0 without scaling, so it should match the view's size; passing null
     * turns masking off.
     */
    public void setFinalMask(Bitmap mask) {
        mFinalMask = mask;
        mPaint = createPaint(false);
    }

    /**
     * setAntiAlias(AA) overrides ANTI_ALIAS_FLAG, so false turns anti-aliasing off, while bitmap
     * filtering stays on.
     */
    private Paint createPaint(boolean AA) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(AA);
        paint.setFilterBitmap(true);
        paint.setDither(false);
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // the children and the mask go to a layer of their own, so that DST_IN keeps what lies behind this view
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.dispatchDraw(canvas);

        if (mFinalMask != null && mPaint != null) {
            mPaint.setXfermode(mPorterDuffXferMode);
            canvas.drawBitmap(mFinalMask, 0, 0, mPaint);
            mPaint.setXfermode(null);
        }
        canvas.restoreToCount(layer);
    }
}
