// Stand-in for Google Mobile Vision (play-services-vision): a detected face box in bitmap pixels.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

public class Face {

    private final PointF position;
    private final float width;
    private final float height;

    Face(float left, float top, float width, float height) {
        position = new PointF(left, top);
        this.width = width;
        this.height = height;
    }

    public PointF getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
