/*
 * Clips its children to a mask. The mask drawable is rasterised to a bitmap of the view's size
 * whenever it is set or the view is resized, then applied with DST_IN inside an offscreen layer.
 * As a mirror tile, drawPhoto renders bitmap into the first child ImageView: scaled to cover the
 * layout size, centred, panned and flipped by mode. The drag offset is currentPosition plus x
 * minus firstTouch; onTouchUp folds it into currentPosition.
 */
package com.telmeLix.helpers.mirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** A FrameLayout whose children are cut by a mask stretched over the whole view; as a mirror tile it draws its photo panned and flipped. */
public class MaskableFrameLayout extends FrameLayout {
    public int mode;
    public Bitmap bitmap;
    public float currentPositionX, currentPositionY, firstTouchX, firstTouchY, x, y;
    private Drawable maskDrawable;
    private Bitmap mask, shown;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint photoPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public MaskableFrameLayout(Context context) {
        this(context, null);
    }

    public MaskableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setMask(int drawableRes) {
        setMask(getResources().getDrawable(drawableRes, null));
    }

    public void setMask(Drawable drawable) {
        maskDrawable = drawable;
        // Before layout the width is 0, so the mask stays null until onSizeChanged rebuilds it.
        makeMask(getWidth(), getHeight());
        invalidate();
    }

    private void makeMask(int w, int h) {
        if (mask != null) mask.recycle();
        mask = null;
        if (maskDrawable == null || w <= 0 || h <= 0) return;
        mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        maskDrawable.setBounds(0, 0, w, h);
        maskDrawable.draw(new Canvas(mask));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        makeMask(w, h);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The layer confines DST_IN to this view's children. Without it, the mask would also cut
        // whatever was drawn behind the view.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.dispatchDraw(canvas);
        // Child pixels keep only the mask's alpha. With no mask, the children show unclipped.
        if (mask != null) canvas.drawBitmap(mask, 0, 0, maskPaint);
        canvas.restoreToCount(layer);
    }

    /** Draws the photo into the tile's image: covering the tile, panned by the committed and the current drag, flipped by mode. */
    public void drawPhoto() {
        // Uses the layout params size, so it works before measuring. MATCH_PARENT and WRAP_CONTENT
        // are negative and skip drawing.
        int w = getLayoutParams().width, h = getLayoutParams().height;
        if (bitmap == null || w <= 0 || h <= 0) return;
        if (shown == null || shown.isRecycled() || shown.getWidth() != w || shown.getHeight() != h)
            shown = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        shown.eraseColor(Color.TRANSPARENT);
        float s = cover();
        Canvas canvas = new Canvas(shown);
        // Pivoting at the centre, FLIP_Y and FLIP_X_Y mirror horizontally, and FLIP_X and FLIP_X_Y
        // mirror vertically. The translate below runs inside the flip, so the pan is mirrored as
        // well.
        canvas.scale(mode == MirrorsController.FLIP_Y || mode == MirrorsController.FLIP_X_Y ? -1 : 1,
                mode == MirrorsController.FLIP_X || mode == MirrorsController.FLIP_X_Y ? -1 : 1, w / 2f, h / 2f);
        // Take a 300x300 tile and a 600x400 photo. s is 0.75, giving 450x300, so x starts at -75
        // and the pan is clamped to ±75. The y pan is clamped to 0.
        canvas.translate((w - bitmap.getWidth() * s) / 2 + pan(currentPositionX + x - firstTouchX, w, bitmap.getWidth() * s),
                (h - bitmap.getHeight() * s) / 2 + pan(currentPositionY + y - firstTouchY, h, bitmap.getHeight() * s));
        canvas.scale(s, s);
        canvas.drawBitmap(bitmap, 0, 0, photoPaint);
        ((ImageView) getChildAt(0)).setImageBitmap(shown);
    }

    private float cover() {
        // The larger ratio makes both sides at least fill the tile.
        return Math.max((float) getLayoutParams().width / bitmap.getWidth(), (float) getLayoutParams().height / bitmap.getHeight());
    }

    /** The pan kept within what the covering photo has to spare, so the tile stays covered. */
    private static float pan(float offset, int size, float photoSize) {
        return Math.max(-(photoSize - size) / 2, Math.min((photoSize - size) / 2, offset));
    }

    public void onTouchUp(float x, float y) {
        // The drag is committed and clamped, then firstTouch and x, y are set to the release
        // point, so the live drag term is zero until the next move.
        currentPositionX += x - firstTouchX;
        currentPositionY += y - firstTouchY;
        if (bitmap != null) {
            currentPositionX = pan(currentPositionX, getLayoutParams().width, bitmap.getWidth() * cover());
            currentPositionY = pan(currentPositionY, getLayoutParams().height, bitmap.getHeight() * cover());
        }
        firstTouchX = this.x = x;
        firstTouchY = this.y = y;
    }

    /**
     * shown is kept, so the child ImageView still shows the last image.
     */
    public void clearLayout() {
        if (bitmap != null) bitmap.recycle();
        if (mask != null) mask.recycle();
        bitmap = mask = null;
        maskDrawable = null;
    }
}
