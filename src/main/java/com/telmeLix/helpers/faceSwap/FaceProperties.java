/*
 * Holds one face's placement exactly as passed in: its pixel size, centre, per-axis scale, angle
 * and minimum and maximum bounds, plus realPosition. All fields are public and mutable, so callers
 * update them directly without setters.
 */
package com.telmeLix.helpers.faceSwap;

/** Where a marked face sits on the photo, and which marker it came from. */
public class FaceProperties {
    public int width, height;
    public float centerX, centerY, scaleX, scaleY, angle;
    public float minX, maxX, minY, maxY;
    public int realPosition;

    public FaceProperties(int width, int height, float centerX, float centerY, float scaleX, float scaleY, float angle,
                          float minX, float maxX, float minY, float maxY, int realPosition) {
        this.width = width;
        this.height = height;
        this.centerX = centerX;
        this.centerY = centerY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.angle = angle;
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        this.realPosition = realPosition;
    }
}
