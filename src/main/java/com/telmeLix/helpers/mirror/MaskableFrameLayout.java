package com.telmeLix.helpers.mirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A FrameLayout drawn through a mask (to be completed under the blender/mirror/pip issue). */
public class MaskableFrameLayout extends FrameLayout {
    public int mode;
    public Bitmap bitmap;
    public float currentPositionX, currentPositionY, firstTouchX, firstTouchY, x, y;

    public MaskableFrameLayout(Context context) {
        super(context);
    }

    public MaskableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMask(int drawableRes) {
    }

    public void setMask(Drawable drawable) {
    }

    public void drawSomething() {
    }

    public void onTouchUp(float x, float y) {
    }

    public void clearLayout() {
    }
}
