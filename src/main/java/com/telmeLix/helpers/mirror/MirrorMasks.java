/*
 * Draws an opaque black, anti-aliased filled shape onto a new ARGB_4444 bitmap of the requested
 * size and keeps it in the mask field. Each make method replaces mask, canvas and, for the
 * triangles, path with fresh objects, so only the most recent shape is held. onStop releases the
 * bitmap and drops every reference.
 */
package com.telmeLix.helpers.mirror;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public class MirrorMasks {
    public static final int RECTANGLE = 1;
    public static final int TRIANGLE = 2;
    public static final int LEFT_SIDE_TRIANGLE = 3;
    public static final int RIGHT_SIDE_TRIANGLE = 4;
    public static final int CIRCLE = 5;

    Canvas canvas;
    Paint paint;
    Path path;

    Bitmap mask;

    public MirrorMasks() {
        // The same opaque fill paint is shared by every make method; pixels outside the drawn
        // shape stay transparent.
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAlpha(255);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        path = new Path();
    }

    public void makeMask(int type,int width,int height)
    {
    }

    public void makeRectangle(int width,int height)
    {
        mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        canvas = new Canvas(mask);
        canvas.drawRect(0, 0, width, height, paint);
    }
    public void makeCircle(int width,int height)
    {
        mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        canvas = new Canvas(mask);
        // Centred circle whose radius is half the shorter side, e.g. 200 by 100 gives centre (100,
        // 50) and radius 50, touching top and bottom; integer division truncates odd sizes.
        canvas.drawCircle(width / 2, height / 2, (Math.min(width, height)) / 2, paint);
    }
    public void makeLeftSideRightAngleTriangle(int width,int height)
    {
        mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        canvas = new Canvas(mask);
        path = new Path();
        // Corners bottom-left, bottom-right and top-left; a filled path closes itself, so no
        // closing line is added.
        path.moveTo(0,height);
        path.lineTo(width,height);
        path.lineTo(0,0);
        canvas.drawPath(path, paint);
    }
    public void makeAntiLeftSideRightAngleTriangle(int width,int height)
    {
        mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        canvas = new Canvas(mask);
        path = new Path();
        // Corners bottom-left, top-right and top-left, covering the upper-left half.
        path.moveTo(0,height);
        path.lineTo(width,0);
        path.lineTo(0,0);
        canvas.drawPath(path, paint);
    }
    public void makeRightSideRightAngleTriangle(int width,int height)
    {
        mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        canvas = new Canvas(mask);
        path = new Path();
        // Corners bottom-left, bottom-right and top-right.
        path.moveTo(0,height);
        path.lineTo(width,height);
        path.lineTo(width,0);
        canvas.drawPath(path, paint);
    }
    public void makeAntiRightSideRightAngleTriangle(int width,int height)
    {
        mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        canvas = new Canvas(mask);
        path = new Path();
        // Corners top-left, bottom-right and top-right, covering the upper-right half.
        path.moveTo(0,0);
        path.lineTo(width,height);
        path.lineTo(width,0);
        canvas.drawPath(path, paint);
    }
    public void makeTriangle(int width,int height)
    {
        mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        canvas = new Canvas(mask);
        path = new Path();
        // Apex at top centre; width 101 puts it at x 50.
        path.moveTo(0,height);
        path.lineTo(width,height);
        path.lineTo(width/2,0);
        canvas.drawPath(path, paint);
    }
    public void makeAntiTriangle(int width,int height)
    {
        mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        canvas = new Canvas(mask);
        path = new Path();
        // Inverted triangle: flat top edge with the apex at bottom centre.
        path.moveTo(0,0);
        path.lineTo(width/2,height);
        path.lineTo(width,0);
        canvas.drawPath(path, paint);
    }

    /**
     * Once this runs, paint and path are null, so no make method may be called on this instance
     * again.
     */
    public void onStop()
    {
        if(mask!=null)
        {
            mask.recycle();
            mask = null;
        }
        canvas = null;
        paint = null;
        path = null;
    }
}
