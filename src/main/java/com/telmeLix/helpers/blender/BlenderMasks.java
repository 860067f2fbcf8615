/*
 * Builds the alpha masks for a blend effect. Each of twenty modes draws a pattern in the current
 * background colour into an ARGB_4444 bitmap, which is often larger than the view so it can slide.
 * changeMask picks the mode, recycles the previous bitmap, calls the matching drawing method and
 * sets that mode's pan bounds and scale limits; passing -1 redraws the current mode at a new
 * scale. setMatrixTranslation then clamps a pan offset into those bounds and writes it into a
 * caller's Matrix. The drawing methods share the mask, canvas, step and flag fields, so each
 * drawing call replaces the state left by the one before.
 */
package com.telmeLix.helpers.blender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.telmeLix.UIApplication;
import com.telmeLix.helpers.appHelpers.TelmeLix;

public class BlenderMasks {

    /**
     * Used only by setMaskHorVer, which replaces it with a fresh instance after each draw; every
     * other mask draws with maskPaint.
     */
    Paint paint;
    /**
     * Rebuilt over each new mask bitmap, so it always targets the bitmap drawn last.
     */
    Canvas canvas;
    Paint maskPaint;
    Path path;

    /**
     * Current mask, owned here: changeMask and onStop recycle it, so callers must fetch it again
     * after either call. Most drawing methods leave it null when width or height is not positive.
     */
    public Bitmap mask;
    Context mContext;
    LinearGradient shader;
    RadialGradient radialGradient;

    /**
     * Copied from the constructor's size and used only to size the pattern step, separately from
     * the bitmap dimensions.
     */
    public int widthForStep;
    public int width;
    public int heightForStep;
    public int height;

    /**
     * Set by setMatrixTranslation when a used offset reaches a bound; cleared only when changeMask
     * switches to a new mode.
     */
    public boolean isOverscrole = false;
    /**
     * Set true by any scale on or beyond minScale or maxScale; nothing in this class sets it back
     * to false.
     */
    public boolean isOverscale = false;

    /**
     * Index 0 to 19 of the mask kind drawn by changeMask; setMatrixTranslation and setMaskHorVer
     * both branch on it.
     */
    public int blenderType = 0;
    /**
     * Gradient length in pixels from setPomeraj; it is 0 whenever the scale is at most 1.
     */
    public float pomeraj = 0;
    /**
     * Updated by the horizontal, vertical and diagonal masks and reset to 1 on a mode change.
     */
    public float previousScale = 1.0f;

    /**
     * Pan bounds in pixels for setMatrixTranslation, set per mode by changeMask.
     */
    public float minX;
    public float maxX;
    public float minY;
    public float maxY;

    /**
     * Scale range for the current mode; a scale on or outside either end sets isOverscale.
     */
    public float minScale;
    public float maxScale;

    /**
     * Cell counts of the tiled patterns, computed with integer division before being stored as
     * float.
     */
    float borderI, borderJ;
    public float lastScale;
    float lastX;

    /**
     * Pattern cell size in pixels from the last tiled draw; lastStep keeps the value from the last
     * rhomboid draw.
     */
    int step;
    int lastStep;

    /**
     * Width and height are copied into both the size fields and the step fields, so pattern
     * density follows the size given here. The first setMaskHorVer(-1f) runs while minScale and
     * maxScale are still 0. setPomeraj therefore clamps -1 to 1, returns 0, and flags isOverscale
     * because 1 >= 0. changeMask(0, 1.0f) then recycles that bitmap and draws the opaque mode-0
     * mask that is kept.
     */
    public BlenderMasks( int width, int height, Context mContext )
    {
        widthForStep = width;
        this.width = width;

        heightForStep = height;
        this.height = height;

        this.mContext = mContext;

        paint = new Paint();
        // paint must exist before setMaskHorVer runs, since that is the only method that draws
        // with it.
        paint.setColor( TelmeLix.CURRENT_BACKGROUND );
        paint.setAlpha( 255 );

        lastX = width;

        setMaskHorVer(-1f);
        lastScale = 1.0f;

        changeMask( 0, lastScale);
    }

    /**
     * mode is 0 to 19 to switch masks, or -1 to redraw the current one at scale. Any other value
     * matches no case: the mask stays null after the recycle below, and the previous bounds
     * remain.
     */
    public void changeMask( int mode, float scale )
    {

        // The old bitmap is recycled before anything else, so a reference a caller kept to mask is
        // unusable after this call.
        if( mask != null && !mask.isRecycled() ) {
            mask.recycle();
            mask = null;
        }

        // -1 redraws the current mask with the new scale
        if( mode == -1 ) {
            // -1 keeps blenderType and skips the resets below, so isOverscrole survives a redraw.
            mode = blenderType;
        }
        else {
            // A new mode resets the pan and scale state. blenderType is set before drawing because
            // setMaskHorVer reads it to choose between the horizontal and the vertical gradient.
            blenderType = mode;
            previousScale = 1.0f;
            pomeraj = 0.0f;
            lastScale = 1.0f;
            isOverscrole = false;
        }
        // Each case draws first and assigns minScale and maxScale afterwards, so an overscale test
        // inside the drawing call compares against the limits left by the previous mode. The min
        // and max offsets are the pan range that setMatrixTranslation clamps to. Cases that set
        // only X or only Y keep the other pair from an earlier mode.
        switch( mode ) {
            case 0:
                setMaskHorVer(scale);
                minX = 0;
                maxX = width;
                minScale = 1.0f;
                maxScale = 2.0f;
                break;
            case 1:
                setMaskHorVer(scale);
                minY = 0;
                maxY = height;
                minScale = 1.0f;
                maxScale = 2.0f;
                break;
            case 2:                             //maskDiagonal
                setMaskDiagonal(scale);
                // The diagonal bitmap is twice the view width. With x in [-width/2, 3·width/2],
                // the translation x - width/2 runs from -width to width; for width 800 that is
                // -800 to 800.
                minX = - width / 2;
                maxX = width * 3 / 2;
                minScale = 1.0f;
                maxScale = 2.0f;
                break;
            case 3:
                setMaskAntiDiagonal(scale);
                minX = - width / 2;
                maxX = width * 3 / 2;
                minScale = 1.0f;
                maxScale = 2.0f;
                break;
            case 4:
                setMaskRomboids(scale);
                // The tiled patterns use a bitmap three views wide and three tall. Offsets in
                // [-width, width] become translations in [-2·width, 0], so the bitmap always
                // covers the view. For width 600 and x = 0 the translation is -600, which shows
                // the middle third.
                minX = - width;
                maxX = width;
                minY = - height;
                maxY = height;
                minScale = 0.4f;
                maxScale = 2.0f;
                break;
            case 5:
                setMaskChessTable(scale);
                minX = - width;
                maxX = width;
                minY = - height;
                maxY = height;
                minScale = 0.4f;
                maxScale = 2.0f;
                break;
            case 6:
                setMaskTriangles(scale);
                minX = - width;
                maxX = width;
                minY = - height;
                maxY = height;
                minScale = 0.4f;
                maxScale = 2.0f;
                break;
            case 7:
                setMaskCircles(scale);
                // The ring bitmap is twice the view in each direction. Translating by x - width
                // puts its centre at view x, so offsets from 0 to width place the rings' centre
                // anywhere across the view.
                minX = 0;
                maxX = width;
                minY = 0;
                maxY = height;
                minScale = 0.4f;
                maxScale = 1.8f;
                break;
            case 8:
                setMaskZebraDiagonal(scale);
                minX = - width;
                maxX = width;
                minY = - height;
                maxY = height;
                minScale = 0.4f;
                maxScale = 2.0f;
                break;
            case 9:
                setMaskZebraAntiDiagonal(scale);
                minX = - width;
                maxX = width;
                minY = - height;
                maxY = height;
                minScale = 0.4f;
                maxScale = 2.0f;
                break;
            case 10:
                setMaskLinesHor(scale);
                minX = - width;
                maxX = width;
                minY = - height;
                maxY = height;
                minScale = 0.4f;
                maxScale = 2.0f;
                break;
            case 11:
                setMaskLinesVer(scale);
                minX = - width;
                maxX = width;
                minY = - height;
                maxY = height;
                minScale = 0.4f;
                maxScale = 2.0f;
                break;
            case 12:
                setMaskRectVert(scale);
                minX = - width;
                maxX = width;
                minY = 0;
                maxY = height;
                minScale = 0.4f;
                maxScale = 2.0f;
                break;
            case 13:
                setMaskRectHor(scale);
                minX = 0;
                maxX = width;
                // Vertically only offsets in [height/2, height] are allowed, so the translation y
                // - height stays within [-height/2, 0].
                minY = height/2;
                maxY = height;
                minScale = 0.4f;
                maxScale = 2.0f;
                break;
            case 14:
                setMaskLineVert(scale);
                // The single-band masks are view-sized, so this range can slide the band fully out
                // of view: x in [-width/2, 3·width/2] translates by -width to width.
                minX = - width / 2;
                maxX = width * 3 /2;
                minScale = 0.4f;
                maxScale = 2.0f;
                break;
            case 15:
                setMaskLineHor(scale);
                minY = - height/2;
                maxY = height * 3/2;
                minScale = 0.4f;
                maxScale = 2.0f;
                break;
            case 16:
                setMaskRomb(scale);
                minX = - width/2;
                maxX = width * 3 /2;
                minY = - height/2;
                maxY = height * 3/2;
                minScale = 0.4f;
                maxScale = 2.0f;
                break;
            case 17:
                setMaskCircle(scale);
                minX = - width/2;
                maxX = width * 3 /2;
                minY = - height/2;
                maxY = height * 3/2;
                minScale = 0.4f;
                maxScale = 2.0f;
                break;
            case 18:
                setMaskSqare(scale);
                minX = - width/2;
                maxX = width * 3 /2;
                minY = - height/2;
                maxY = height * 3/2;
                minScale = 0.4f;
                maxScale = 2.0f;
                break;
            case 19:
                // Opacity has no pan. Its narrower 0.5 to 1.5 scale range matches the clamp inside
                // setMaskOpacity.
                setMaskOpacity(scale);
                minX = - width/2;
                maxX = width * 3 /2;
                minY = - height/2;
                maxY = height * 3/2;
                minScale = 0.5f;
                maxScale = 1.5f;
                break;
        }
        // For either branch, lastScale ends as the scale just drawn.
        lastScale = scale;
    }


    /**
     * Clamps the requested offset to the current mode's bounds and writes the translation with
     * setTranslate, which replaces any transform the matrix held. It returns the same matrix.
     * isOverscrole becomes true when a used coordinate sits on or past a bound, so an exact hit on
     * the limit also counts. Modes that ignore an axis never read that argument.
     */
    public Matrix setMatrixTranslation( float x, float y, Matrix matrix ) {

        switch( blenderType ) {

            case 0:
                if( x < minX ) {
                    x = minX;
                }
                else if( x > maxX ) {
                    x = maxX;
                }
                // Horizontal mode moves the mask by x directly. With width 1000, x = 1300 is
                // clamped to 1000, which gives translate(1000, 0) and sets isOverscrole.
                matrix.setTranslate( x, 0 );
                isOverscrole = (x <= minX || x >= maxX ) ? true : false;
                break;
            case 1:
                if( y < minY ) {
                    y = minY;
                }
                else if( y > maxY ) {
                    y = maxY;
                }
                matrix.setTranslate( 0, y );
                isOverscrole = (y <= minY || y >= maxY ) ? true : false;
                break;
            case 2:                                 //maskDiagonal
                if( x < minX ) {
                    x = minX;
                }
                else if( x > maxX ) {
                    x = maxX;
                }
                // Shifting by width/2 lines up the twice-wide diagonal bitmap. With width 1000, x
                // = 500 gives translate(0, 0), and the diagonal then runs from the view's top-left
                // corner to its bottom-right corner.
                matrix.setTranslate( x - width / 2, 0 );
                isOverscrole = (x <= minX || x >= maxX ) ? true : false;
                break;
            case 3:
                if( x < minX ) {
                    x = minX;
                }
                else if( x > maxX ) {
                    x = maxX;
                }
                matrix.setTranslate( x - width / 2, 0 );
                isOverscrole = (x <= minX || x >= maxX ) ? true : false;
                break;
            case 4:
                if( x < minX ) {
                    x = minX;
                }
                else if( x > maxX ) {
                    x = maxX;
                }
                if( y < minY ) {
                    y = minY;
                }
                else if( y > maxY ) {
                    y = maxY;
                }
                // Both axes shift the three-by-three bitmap left and up by one view. x = 0, y = 0
                // translate by (-width, -height), showing its centre tile.
                matrix.setTranslate( x - width, -height + y );
                isOverscrole = (x <= minX || x >= maxX  || y <= minY || y >= maxY) ? true : false;
                break;
            case 5:
                if( x < minX ) {
                    x = minX;
                }
                else if( x > maxX ) {
                    x = maxX;
                }
                if( y < minY ) {
                    y = minY;
                }
                else if( y > maxY ) {
                    y = maxY;
                }
                matrix.setTranslate( x - width, -height + y );
                isOverscrole = (x <= minX || x >= maxX  || y <= minY || y >= maxY) ? true : false;
                break;
            case 6:
                if( x < minX ) {
                    x = minX;
                }
                else if( x > maxX ) {
                    x = maxX;
                }
                if( y < minY ) {
                    y = minY;
                }
                else if( y > maxY ) {
                    y = maxY;
                }
                matrix.setTranslate( x - width, -height + y );
                isOverscrole = (x <= minX || x >= maxX  || y <= minY || y >= maxY) ? true : false;
                break;
            case 7:
                if( x < minX ) {
                    x = minX;
                }
                else if( x > maxX ) {
                    x = maxX;
                }
                if( y < minY ) {
                    y = minY;
                }
                else if( y > maxY ) {
                    y = maxY;
                }
                // Because the ring bitmap is centred at (width, height), this translation puts the
                // ring centre at the clamped (x, y) in view coordinates.
                matrix.setTranslate( x - width, -height + y );
                isOverscrole = (x <= minX || x >= maxX  || y <= minY || y >= maxY) ? true : false;
                break;
            case 8:
                if( x < minX ) {
                    x = minX;
                }
                else if( x > maxX ) {
                    x = maxX;
                }
                // The zebra bitmaps are one view tall, so only x pans.
                matrix.setTranslate( x - width, 0 );
                isOverscrole = (x <= minX || x >= maxX ) ? true : false;
                break;
            case 9:
                if( x < minX ) {
                    x = minX;
                }
                else if( x > maxX ) {
                    x = maxX;
                }
                matrix.setTranslate( x - width, 0 );
                isOverscrole = (x <= minX || x >= maxX ) ? true : false;
                break;
            case 10:
                if( y < minY ) {
                    y = minY;
                }
                else if( y > maxY ) {
                    y = maxY;
                }
                // Horizontal bands pan only vertically over the triple-height bitmap.
                matrix.setTranslate( 0, -height + y );
                isOverscrole = (y <= minY || y >= maxY ) ? true : false;
                break;
            case 11:
                if( x < minX ) {
                    x = minX;
                }
                else if( x > maxX ) {
                    x = maxX;
                }
                matrix.setTranslate( x - width, 0 );
                isOverscrole = (x <= minX || x >= maxX ) ? true : false;
                break;
            case 12:
                if( x < minX ) {
                    x = minX;
                }
                else if( x > maxX ) {
                    x = maxX;
                }
                if( y < minY ) {
                    y = minY;
                }
                else if( y > maxY ) {
                    y = maxY;
                }
                matrix.setTranslate( x - width, -height + y );
                isOverscrole = (x <= minX || x >= maxX  || y <= minY || y >= maxY) ? true : false;
                break;
            case 13:
                if( x < minX ) {
                    x = minX;
                }
                else if( x > maxX ) {
                    x = maxX;
                }
                if( y < minY ) {
                    y = minY;
                }
                else if( y > maxY ) {
                    y = maxY;
                }
                matrix.setTranslate( x - width, -height + y );
                isOverscrole = (x <= minX || x >= maxX  || y <= minY || y >= maxY) ? true : false;
                break;
            case 14:
                if( x < minX ) {
                    x = minX;
                }
                else if( x > maxX ) {
                    x = maxX;
                }
                matrix.setTranslate( x - width / 2, 0 );
                isOverscrole = (x <= minX || x >= maxX ) ? true : false;
                break;
            case 15:
                if( y < minY ) {
                    y = minY;
                }
                else if( y > maxY ) {
                    y = maxY;
                }
                // The view-sized band moves by y - height/2. y = height/2 leaves it centred, and y
                // = -height/2 pushes it a full height up.
                matrix.setTranslate( 0, -height / 2 + y );
                isOverscrole = (y <= minY || y >= maxY ) ? true : false;
                break;
            case 16:
                if( x < minX ) {
                    x = minX;
                }
                else if( x > maxX ) {
                    x = maxX;
                }
                if( y < minY ) {
                    y = minY;
                }
                else if( y > maxY ) {
                    y = maxY;
                }
                // The single-shape masks are view-sized and centred. (x, y) = (width/2, height/2)
                // therefore gives a zero translation and leaves the shape where it was drawn.
                matrix.setTranslate( x - width / 2, -height / 2 + y );
                isOverscrole = (x <= minX || x >= maxX  || y <= minY || y >= maxY) ? true : false;
                break;
            case 17:
                if( x < minX ) {
                    x = minX;
                }
                else if( x > maxX ) {
                    x = maxX;
                }
                if( y < minY ) {
                    y = minY;
                }
                else if( y > maxY ) {
                    y = maxY;
                }
                matrix.setTranslate( x - width / 2, -height / 2 + y );
                isOverscrole = (x <= minX || x >= maxX  || y <= minY || y >= maxY) ? true : false;
                break;
            case 18:
                if( x < minX ) {
                    x = minX;
                }
                else if( x > maxX ) {
                    x = maxX;
                }
                if( y < minY ) {
                    y = minY;
                }
                else if( y > maxY ) {
                    y = maxY;
                }
                matrix.setTranslate( x - width / 2, -height / 2 + y );
                isOverscrole = (x <= minX || x >= maxX  || y <= minY || y >= maxY) ? true : false;
                break;
            case 19:
                // Opacity is a full-view fill, so it never moves, and isOverscrole keeps its
                // previous value.
                matrix.setTranslate(0, 0);
                break;
        }
        return matrix;
    }

    /**
     * Converts a scale into the gradient length used by the horizontal, vertical and diagonal
     * masks. Scale is clamped to [1, 2] first, and the clamped value is then tested against the
     * current limits, so anything at or below 1 flags isOverscale when minScale is 1. With width
     * 1000, scale 1.5 returns 500 × 0.5 = 250, scale 3 returns 500, and scale 0.5 returns 0.
     * width/2 is integer division, so width 1001 also uses 500.
     */
    public float setPomeraj( float scale ) {

        if( scale <= 1.0f ) {
            scale = 1.0f;
        }
        else if( scale >= 2.0f ) {
            scale = 2.0f;
        }

        if( scale <= minScale || scale >= maxScale) {
            isOverscale = true;
        }

        return ( (width / 2) * (scale - 1.0f) );
    }

    /**
     * Draws a view-sized rectangle in the background colour. When either size field is zero, that
     * side of the bitmap takes half of UIApplication.WIDTH or HEIGHT instead. Negative sizes match
     * no branch and leave mask as it was, which is null when changeMask has just recycled it.
     */
    public void setMaskHorVer( float scale ) {

        if (width > 0 && height > 0) {
            // ARGB_4444 keeps an alpha channel, which the transparent end of the gradients needs.
            mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        }
        else if (width == 0 && height == 0) {
            mask = Bitmap.createBitmap((int)(UIApplication.WIDTH / 2f), (int)(UIApplication.HEIGHT / 2f), Bitmap.Config.ARGB_4444);
        }
        else if (width == 0) {
            mask = Bitmap.createBitmap((int)(UIApplication.WIDTH / 2f), height, Bitmap.Config.ARGB_4444);
        }
        else if (height == 0) {
            mask = Bitmap.createBitmap(width, (int)(UIApplication.HEIGHT / 2f), Bitmap.Config.ARGB_4444);
        }
        // Null here means no bitmap exists, and returning skips building a Canvas on nothing.
        if( mask == null ) {
            return;
        }

        canvas = new Canvas( mask );
        pomeraj = setPomeraj(scale);

        paint.setColor( TelmeLix.CURRENT_BACKGROUND );
        paint.setAlpha( 255 );

        // A gradient is used only for modes 0 and 1 at a scale other than 1 that produced a
        // non-zero pomeraj; otherwise the rectangle is a plain opaque fill. The start colour keeps
        // only the RGB bits, giving alpha 0. Subtracting 16777216 (0x01000000) from that 24-bit
        // value wraps to the same RGB with alpha 0xFF, so 0x336699 becomes 0xFF336699. The fill
        // rises from transparent at the left edge to opaque at x = pomeraj and, with CLAMP, stays
        // opaque beyond.
        if( blenderType == 0 && scale != 1.0f && pomeraj != 0) {

            shader = new LinearGradient( 0, height / 2, pomeraj, height / 2, TelmeLix.CURRENT_BACKGROUND & 0x00ffffff, (TelmeLix.CURRENT_BACKGROUND & 0x00ffffff) - 16777216, Shader.TileMode.CLAMP );
            paint.setShader( shader );
           }
        else if( blenderType == 1 && scale != 1.0f && pomeraj != 0 ) {
            // Mode 1 runs the same ramp downward, from the top edge to y = pomeraj.
            shader = new LinearGradient( width / 2, 0, width / 2, pomeraj, TelmeLix.CURRENT_BACKGROUND & 0x00ffffff, (TelmeLix.CURRENT_BACKGROUND & 0x00ffffff) - 16777216, Shader.TileMode.CLAMP );
            paint.setShader( shader );
           }

        // The rectangle always uses the width and height fields, so in the fallback cases a zero
        // side gives an empty rectangle.
        canvas.drawRect( 0, 0, width, height, paint );
        // A fresh Paint drops the shader, so the next solid fill does not inherit the gradient.
        paint = new Paint();
        paint.setColor( TelmeLix.CURRENT_BACKGROUND );
        paint.setAlpha( 255 );

        previousScale = scale;
    }

    /**
     * Fills, on a bitmap two views wide, the quadrilateral to the right of the line from (0, 0) to
     * (width, height). Zero or negative sizes return without drawing, which leaves mask null after
     * changeMask.
     */
    public void setMaskDiagonal(float scale) {

        if (width > 0 && height > 0) {
            mask = Bitmap.createBitmap(width * 2, height, Bitmap.Config.ARGB_4444);
        }
        else {
            return;
        }

        this.canvas = new Canvas( mask );
        maskPaint = new Paint();
        maskPaint.setColor( TelmeLix.CURRENT_BACKGROUND );
        maskPaint.setAlpha( 255 );
        maskPaint.setFlags( Paint.ANTI_ALIAS_FLAG );
        maskPaint.setStyle( Paint.Style.FILL_AND_STROKE );
        pomeraj = setPomeraj(scale);

        if( pomeraj != 0 ) {
            // The gradient starts at (width/2, height/2), which lies on the diagonal, and moves by
            // (pomeraj, -pomeraj·width/height). Its dot product with the diagonal's direction
            // (width, height) is zero, so the fill fades in perpendicular to the edge, toward the
            // filled side. With pomeraj 0 the edge stays hard.
            shader = new LinearGradient( width / 2, height / 2, width / 2 + pomeraj, height / 2 - pomeraj * width/height , TelmeLix.CURRENT_BACKGROUND & 0x00ffffff, (TelmeLix.CURRENT_BACKGROUND & 0x00ffffff) - 16777216, Shader.TileMode.CLAMP );
            maskPaint.setShader( shader );
           }
        path = new Path();

        path.moveTo( 0, 0 );
        path.lineTo( width , height);
        path.lineTo( width * 2 , height);
        path.lineTo( width * 2 , 0);
        path.lineTo( 0, 0 );

        canvas.drawPath( path, maskPaint );

        previousScale = scale;
    }

    /**
     * Mirror of setMaskDiagonal. The filled region lies to the right of the line from (0, height)
     * to (width, 0), and the gradient vector (pomeraj, pomeraj·width/height) is perpendicular to
     * that edge's direction (width, -height).
     */
    public void setMaskAntiDiagonal(float scale) {

        if (width > 0 && height > 0) {
            mask = Bitmap.createBitmap(width * 2, height, Bitmap.Config.ARGB_4444);
        }
        else {
            return;
        }

        this.canvas = new Canvas( mask );
        maskPaint = new Paint();
        maskPaint.setColor( TelmeLix.CURRENT_BACKGROUND );
        maskPaint.setAlpha( 255 );
        maskPaint.setFlags( Paint.ANTI_ALIAS_FLAG );
        maskPaint.setStyle( Paint.Style.FILL_AND_STROKE );
        pomeraj = setPomeraj(scale);

        if( pomeraj != 0 ) {
            shader = new LinearGradient( width / 2, height / 2, width / 2 + pomeraj, height / 2 + pomeraj * width/height , TelmeLix.CURRENT_BACKGROUND & 0x00ffffff, (TelmeLix.CURRENT_BACKGROUND & 0x00ffffff) - 16777216, Shader.TileMode.CLAMP );
            maskPaint.setShader( shader );
           }
        path = new Path();

        path.moveTo( 0, height);
        path.lineTo( width , 0);
        path.lineTo( width * 2 , 0);
        path.lineTo( width * 2 , height);
        path.lineTo( 0, height);

        canvas.drawPath( path, maskPaint );

        previousScale = scale;
    }

    /**
     * Tiles a bitmap three views wide and three tall with diamonds, one per square cell of side
     * step, each touching the midpoints of its cell's four sides. The scale is clamped to [0.4, 2]
     * only for computing the step; the overscale test uses the raw value.
     */
    public void setMaskRomboids( float scale ) {

        if (width > 0 && height > 0) {
            mask = Bitmap.createBitmap( width * 3, height * 3, Bitmap.Config.ARGB_4444 );
            this.canvas = new Canvas( mask );
            maskPaint = new Paint();
            maskPaint.setColor( TelmeLix.CURRENT_BACKGROUND );
            maskPaint.setAlpha( 255 );
            maskPaint.setFlags( Paint.ANTI_ALIAS_FLAG );
            maskPaint.setStyle( Paint.Style.FILL_AND_STROKE );

            double stepScale = scale;
            if (scale > 2.0f) {
                stepScale = 2.0;
            }
            else if (scale < 0.4) {
                stepScale = 0.4;
            }
            // step follows widthForStep and is truncated to an int: width 900 and scale 1 give
            // step 300, so borderI = 2700 / 300 = 9 columns. width*3/step is integer division, and
            // step must be at least 1 because it is the divisor.
            step = (int) (widthForStep * stepScale / 3.0);
            if (scale <= minScale || scale >= maxScale) {
                isOverscale = true;
            }

            path = new Path();

            borderI = width * 3 / step;
            borderJ = height * 3 / step;

            for (int i = 0; i < borderI; ++i) {
                for (int j = 0; j < borderJ; ++j) {
                    // Vertices go top, left, bottom, right and back to top. Resetting the path
                    // after each draw keeps one diamond per path.
                    path.moveTo(step * i + step / 2, step * j);
                    path.lineTo(step * i, step * j + step / 2);
                    path.lineTo(step * i + step / 2, step * j + step);
                    path.lineTo(step * i + step, step * j + step / 2);
                    path.lineTo(step * i + step / 2, step * j);

                    canvas.drawPath(path, maskPaint);
                    path.reset();
                }
            }
            // lastStep is written only by this pattern.
            lastStep = step;
        }
    }

    /**
     * Fills alternate cells of a step-sized grid over a bitmap three views wide and three tall,
     * with the same step derivation as the diamonds.
     */
    public void setMaskChessTable( float scale ) {

        if (width > 0 && height > 0) {
            mask = Bitmap.createBitmap( width * 3, height * 3, Bitmap.Config.ARGB_4444 );
            this.canvas = new Canvas( mask );
            maskPaint = new Paint();
            maskPaint.setColor( TelmeLix.CURRENT_BACKGROUND );
            maskPaint.setAlpha( 255 );
            maskPaint.setFlags( Paint.ANTI_ALIAS_FLAG );
            maskPaint.setStyle( Paint.Style.FILL_AND_STROKE );

            double stepScale = scale;
            if (scale > 2.0f) {
                stepScale = 2.0;
            }
            else if (scale < 0.4) {
                stepScale = 0.4;
            }
            step = (int) (widthForStep * stepScale / 3.0);
            if (scale <= minScale || scale >= maxScale) {
                isOverscale = true;
            }

            path = new Path();

            borderI = width * 3 / step;
            borderJ = height * 3 / step;
            boolean operation = false;

            for( int i = 0; i < borderI; ++i ) {
                // operation flips on every cell, starting false in even columns and true in odd
                // ones, so a cell is filled exactly when i + j is odd. Column 0 fills rows 1, 3,
                // 5…, and column 1 fills rows 0, 2, 4…
                operation = i % 2 == 1;
                for( int j = 0; j < borderJ; ++j ) {
                    if( operation ) {
                        path.moveTo( step * i, step * j );
                        path.lineTo( step * i, step * j + step );
                        path.lineTo( step * i + step, step * j + step );
                        path.lineTo( step * i + step, step * j );
                        path.lineTo( step * i, step * j );

                        canvas.drawPath( path, maskPaint );
                        path.reset();
                        operation = false;
                    }
                    else {
                        operation = true;
                    }
                }
            }
        }
    }

    /**
     * Draws rows of upward triangles, each step wide and step tall, whose bases touch; the gaps
     * between them form the downward triangles.
     */
    public void setMaskTriangles( float scale ) {

        if (width > 0 && height > 0) {
            mask = Bitmap.createBitmap( width * 3, height * 3, Bitmap.Config.ARGB_4444 );
            this.canvas = new Canvas( mask );
            maskPaint = new Paint();
            maskPaint.setColor( TelmeLix.CURRENT_BACKGROUND );
            maskPaint.setAlpha( 255 );
            maskPaint.setFlags( Paint.ANTI_ALIAS_FLAG );
            maskPaint.setStyle( Paint.Style.FILL_AND_STROKE );

            double stepScale = scale;
            if (scale > 2.0f) {
                stepScale = 2.0;
            }
            else if (scale < 0.4) {
                stepScale = 0.4;
            }
            step = (int) (widthForStep * stepScale / 3.0);
            if (scale <= minScale || scale >= maxScale) {
                isOverscale = true;
            }

            // horizontal offset, alternated every row
            int hD = step/2;
            path = new Path();

            borderI = width * 3 / step;
            borderJ = height * 3 / step;

            for( int j = 0; j < borderJ; ++j ) {
                // The loop runs borderI + 1 times, so rows with hD = 0, whose triangles start half
                // a step left of x = 0, still reach the right edge.
                for( int i = 0; i < borderI + 1; ++i ) {
                    // The apex is at (step·i + hD, step·j), and the base runs from half a step
                    // left to half a step right on the next grid line. For example, step 300, hD
                    // 150 and i 0 give apex (150, 0) and a base from (0, 300) to (300, 300).
                    path.moveTo( step * i + hD, step * j );
                    path.lineTo( step * i - step / 2 + hD, step * j + step );
                    path.lineTo( step * i + step / 2 + hD, step * j + step );
                    path.lineTo( step * i + hD, step * j );

                    canvas.drawPath( path, maskPaint );
                    path.reset();
                }
                // Toggling hD after each row staggers neighbouring rows by half a step.
                if( hD == 0 ) {
                    hD = step/2;
                }
                else {
                    hD = 0;
                }
            }
        }
    }

    /**
     * Draws concentric rings around (width, height), the centre of a bitmap twice the view in each
     * direction, and returns that bitmap. It returns null without drawing when a size is not
     * positive. Scale is clamped to [0.4, 1.8] for the step, and the step divides by 5 rather than
     * 3, which gives finer rings than the tiled patterns.
     */
    public Bitmap setMaskCircles(float scale) {

        if (width > 0 && height > 0) {
            mask = Bitmap.createBitmap(width * 2, height * 2, Bitmap.Config.ARGB_4444);
        }
        else {
            return null;
        }

        this.canvas = new Canvas( mask );
        maskPaint = new Paint();
        maskPaint.setColor( TelmeLix.CURRENT_BACKGROUND );
        maskPaint.setAlpha( 255 );
        maskPaint.setFlags( Paint.ANTI_ALIAS_FLAG );
        maskPaint.setStrokeJoin(Paint.Join.ROUND);
        maskPaint.setStrokeCap(Paint.Cap.ROUND);

        double stepScale = scale;
        if (scale > 1.8f) {
            stepScale = 1.8f;
        }
        else if (scale < 0.4) {
            stepScale = 0.4;
        }

        step = (int) (widthForStep * stepScale / 5.0);
        if( scale <= minScale || scale >= maxScale) {
            isOverscale = true;
        }
        // The stroke width is half a step (integer division). The centre disc is drawn with
        // FILL_AND_STROKE, so its radius of step/2 grows by half the stroke to 3·step/4.
        maskPaint.setStrokeWidth(step/2);
        borderI = width * 2 / step;
        maskPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawCircle(width, height, step/2, maskPaint);
        maskPaint.setStyle(Paint.Style.STROKE);
        // Each ring has radius step·i + step/2 and covers half a step around it, leaving half-step
        // gaps. Width 1000 and scale 1 give step 200, stroke 100 and borderI 2000/200 = 10 rings;
        // the last ring sits at radius 1900 and spans 1850 to 1950.
        for( int i = 0; i < borderI; ++i ) {
            canvas.drawCircle(width, height, step * i + step / 2, maskPaint);
        }
        return mask;
    }

    /**
     * Draws slanted stripes half a step wide on a bitmap three views wide and one tall. Each
     * stripe runs from (step·i, 0) down to (step·i + width, height).
     */
    public void setMaskZebraDiagonal( float scale ) {

        if (width > 0 && height > 0) {
            mask = Bitmap.createBitmap( width * 3, height, Bitmap.Config.ARGB_4444 );
            this.canvas = new Canvas( mask );
            maskPaint = new Paint();
            maskPaint.setColor( TelmeLix.CURRENT_BACKGROUND );
            maskPaint.setAlpha( 255 );
            maskPaint.setFlags( Paint.ANTI_ALIAS_FLAG );
            maskPaint.setStyle( Paint.Style.FILL_AND_STROKE );
            double stepScale = scale;
            if (scale > 2.0f) {
                stepScale = 2.0;
            }
            else if (scale < 0.4) {
                stepScale = 0.4;
            }
            step = (int) (widthForStep * stepScale / 3.0);
            if (scale <= minScale || scale >= maxScale) {
                isOverscale = true;
            }

            path = new Path();

            borderI = width * 3 / step;

            // Starting at -borderI/3 (truncated toward zero) adds stripes whose top lies left of
            // the bitmap but whose bottom reaches into it. Width 900 and scale 1 give step 300 and
            // borderI 9, so i runs from -3 to 8, and the first stripe goes from (-900, 0) to (0,
            // height).
            for (int i = (int) (borderI / (-3.0f)); i < borderI; ++i) {
                path.moveTo(step * i, 0);
                path.lineTo(step * i + width, height);
                path.lineTo(step * i + width + step / 2, height);
                path.lineTo(step * i + step / 2, 0);

                canvas.drawPath(path, maskPaint);
                path.reset();
            }
        }
    }

    /**
     * Draws the same stripes slanted the other way, each from (step·i, 0) to (step·i - width,
     * height).
     */
    public void setMaskZebraAntiDiagonal( float scale ) {

        if (width > 0 && height > 0) {
            mask = Bitmap.createBitmap( width * 3, height, Bitmap.Config.ARGB_4444 );
            this.canvas = new Canvas( mask );
            maskPaint = new Paint();
            maskPaint.setColor( TelmeLix.CURRENT_BACKGROUND );
            maskPaint.setAlpha( 255 );
            maskPaint.setFlags( Paint.ANTI_ALIAS_FLAG );
            maskPaint.setStyle( Paint.Style.FILL_AND_STROKE );
            double stepScale = scale;
            if (scale > 2.0f) {
                stepScale = 2.0;
            }
            else if (scale < 0.4) {
                stepScale = 0.4;
            }
            step = (int) (widthForStep * stepScale / 3.0);
            if (scale <= minScale || scale >= maxScale) {
                isOverscale = true;
            }

            path = new Path();

            borderI = width * 3 / step;

            // The loop goes a third past borderI, so stripes whose top starts right of the bitmap
            // still cover its lower right. Width 900 and scale 1 give i from 0 to 11; the last
            // stripe's top is at x = 3300 and its bottom at 2400.
            for (int i = 0; i < borderI + borderI / 3.0f; ++i) {

                path.moveTo(step * i, 0);
                path.lineTo(step * i - width, height);
                path.lineTo(step * i - width + step / 2, height);
                path.lineTo(step * i + step / 2, 0);

                canvas.drawPath(path, maskPaint);
                path.reset();
            }
        }
    }

    /**
     * Draws horizontal bands half a step tall, one per step, across a bitmap one view wide and
     * three tall. The step still comes from widthForStep, and borderI counts rows as
     * height·3/step.
     */
    public void setMaskLinesHor(float scale) {

        if (width > 0 && height > 0) {
            mask = Bitmap.createBitmap( width, height * 3, Bitmap.Config.ARGB_4444 );
            this.canvas = new Canvas( mask );
            maskPaint = new Paint();
            maskPaint.setColor( TelmeLix.CURRENT_BACKGROUND );
            maskPaint.setAlpha( 255 );
            maskPaint.setFlags( Paint.ANTI_ALIAS_FLAG );
            maskPaint.setStyle( Paint.Style.FILL_AND_STROKE );
            double stepScale = scale;
            if (scale > 2.0f) {
                stepScale = 2.0;
            }
            else if (scale < 0.4) {
                stepScale = 0.4;
            }
            step = (int) (widthForStep * stepScale / 3.0);
            if (scale <= minScale || scale >= maxScale) {
                isOverscale = true;
            }

            path = new Path();

            borderI = height * 3 / step;

            for (int i = 0; i < borderI; ++i) {
                path.moveTo(0, step * i);
                path.lineTo(0, step * i + step / 2);
                path.lineTo(width, step * i + step / 2);
                path.lineTo(width, step * i);
                path.lineTo(0, step * i);

                canvas.drawPath(path, maskPaint);
                path.reset();
            }
        }
    }

    /**
     * Vertical counterpart of setMaskLinesHor: bands half a step wide, one per step, across a
     * bitmap three views wide and one tall.
     */
    public void setMaskLinesVer(float scale) {

        if (width > 0 && height > 0) {
            mask = Bitmap.createBitmap( width * 3, height, Bitmap.Config.ARGB_4444 );
            this.canvas = new Canvas( mask );
            maskPaint = new Paint();
            maskPaint.setColor( TelmeLix.CURRENT_BACKGROUND );
            maskPaint.setAlpha( 255 );
            maskPaint.setFlags( Paint.ANTI_ALIAS_FLAG );
            maskPaint.setStyle( Paint.Style.FILL_AND_STROKE );
            double stepScale = scale;
            if (scale > 2.0f) {
                stepScale = 2.0;
            }
            else if (scale < 0.4) {
                stepScale = 0.4;
            }
            step = (int) (widthForStep * stepScale / 3.0);
            if (scale <= minScale || scale >= maxScale) {
                isOverscale = true;
            }

            path = new Path();

            borderI = width * 3 / step;

            for (int i = 0; i < borderI; ++i) {
                path.moveTo(step * i, 0);
                path.lineTo(step * i, height);
                path.lineTo(step * i + step / 2, height);
                path.lineTo(step * i + step / 2, 0);
                path.lineTo(step * i, 0);

                canvas.drawPath(path, maskPaint);
                path.reset();
            }
        }
    }

    /**
     * Draws columns one step wide and one view tall on a bitmap three views wide and two tall. The
     * columns alternate between the lower and upper half, starting with the lower half for column
     * 0.
     */
    public void setMaskRectVert( float scale ) {

        if (width > 0 && height > 0) {
            mask = Bitmap.createBitmap( width * 3, height * 2, Bitmap.Config.ARGB_4444 );
            this.canvas = new Canvas( mask );
            maskPaint = new Paint();
            maskPaint.setColor( TelmeLix.CURRENT_BACKGROUND );
            maskPaint.setAlpha( 255 );
            maskPaint.setFlags( Paint.ANTI_ALIAS_FLAG );
            maskPaint.setStyle( Paint.Style.FILL_AND_STROKE );
            path = new Path();

            double stepScale = scale;
            if (scale > 2.0f) {
                stepScale = 2.0;
            }
            else if (scale < 0.4) {
                stepScale = 0.4;
            }
            // This step comes from heightForStep divided by 6: height 1200 and scale 1 give step
            // 200.
            step = (int) (heightForStep * stepScale / 6.0);
            if (scale <= minScale || scale >= maxScale) {
                isOverscale = true;
            }

            borderI = width * 3 / step;
            // While operation is true the column goes at offset b = height; the flag flips every
            // column.
            boolean operation = true;

            for (int i = 0; i < borderI; ++i) {
                float b = 0;
                if (operation) {
                    b = height;
                    operation = false;
                }
                else {
                    b = 0;
                    operation = true;
                }
                path.moveTo(step * i, 0 + b);
                path.lineTo(step * i, height + b);
                path.lineTo(step * i + step, height + b);
                path.lineTo(step * i + step, 0 + b);
                path.lineTo(step * i, 0 + b);

                canvas.drawPath(path, maskPaint);
                path.reset();
            }
        }
    }

    /**
     * Draws rows one step tall and one view wide on a bitmap two views wide and three tall. The
     * rows alternate between the right half (b = width, first) and the left half.
     */
    public void setMaskRectHor(float scale) {

        if (width > 0 && height > 0) {
            mask = Bitmap.createBitmap( width * 2, height * 3, Bitmap.Config.ARGB_4444 );
            this.canvas = new Canvas( mask );
            maskPaint = new Paint();
            maskPaint.setColor( TelmeLix.CURRENT_BACKGROUND );
            maskPaint.setAlpha( 255 );
            maskPaint.setFlags( Paint.ANTI_ALIAS_FLAG );
            maskPaint.setStyle( Paint.Style.FILL_AND_STROKE );
            path = new Path();

            double stepScale = scale;
            if (scale > 2.0f) {
                stepScale = 2.0;
            }
            else if (scale < 0.4) {
                stepScale = 0.4;
            }
            step = (int) (heightForStep * stepScale / 6.0);
            if (scale <= minScale || scale >= maxScale) {
                isOverscale = true;
            }

            // borderI, the row count, is taken from width·3/step.
            borderI = width * 3 / step;
            boolean operation = true;

            for (int i = 0; i < borderI; ++i) {
                float b = 0;
                if (operation) {
                    b = width;
                    operation = false;
                }
                else {
                    b = 0;
                    operation = true;
                }
                path.moveTo(0 + b, step * i);
                path.lineTo(0 + b, step * i + step);
                path.lineTo(width + b, step * i + step);
                path.lineTo(width + b, step * i);
                path.lineTo(0 + b, step * i);

                canvas.drawPath(path, maskPaint);
                path.reset();
            }
        }
    }

    /**
     * Draws a vertical band centred at width/2 that reaches width/4·scale to each side, with no
     * clamp on scale. Each half uses its own gradient: transparent at the outer edge and opaque
     * from width/8·scale inside it, and CLAMP keeps it opaque up to the centre line. Width 1000
     * and scale 1 give a band from 250 to 750 that is fully opaque from 375 to 625. width/4 and
     * width/8 are integer divisions done before the float multiply.
     */
    public void setMaskLineVert(float scale) {

        if (width > 0 && height > 0) {
            mask = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_4444 );
            this.canvas = new Canvas( mask );
            maskPaint = new Paint();
            maskPaint.setColor( TelmeLix.CURRENT_BACKGROUND );
            maskPaint.setAlpha( 255 );
            maskPaint.setFlags( Paint.ANTI_ALIAS_FLAG );

            if (scale <= minScale || scale >= maxScale) {
                isOverscale = true;
            }
            shader = new LinearGradient(width/2 - width/4 * scale, height/2, width/2 - width/8 * scale, height/2, TelmeLix.CURRENT_BACKGROUND & 0x00ffffff, (TelmeLix.CURRENT_BACKGROUND & 0x00ffffff) - 16777216, Shader.TileMode.CLAMP );
            maskPaint.setShader( shader );
            maskPaint.setStyle( Paint.Style.FILL_AND_STROKE );
            path = new Path();

            // The path is not closed explicitly; filling closes it back to its start point.
            path.moveTo(width/2 - width/4 * scale, 0);
            path.lineTo(width/2 - width/4 * scale, height);
            path.lineTo(width/2, height);
            path.lineTo(width/2, 0);

            canvas.drawPath(path, maskPaint);

            // The shader is replaced before the second half is drawn, so each half fades toward
            // its own outer edge.
            shader = new LinearGradient(width/2 + width/4 * scale, height/2, width/2 + width/8 * scale, height/2, TelmeLix.CURRENT_BACKGROUND & 0x00ffffff, (TelmeLix.CURRENT_BACKGROUND & 0x00ffffff) - 16777216, Shader.TileMode.CLAMP );
            maskPaint.setShader( shader );
            path.reset();

            path.moveTo(width/2, 0);
            path.lineTo(width/2, height);
            path.lineTo(width/2 + width/4 * scale, height);
            path.lineTo(width/2 + width/4 * scale, 0);

            canvas.drawPath(path, maskPaint);
        }
    }

    /**
     * Horizontal counterpart of setMaskLineVert: a band centred at height/2 that reaches
     * height/4·scale above and below. Each half fades from transparent at its outer edge to opaque
     * height/8·scale inside it.
     */
    public void setMaskLineHor( float scale ) {

        if (width > 0 && height > 0) {
            mask = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_4444 );
            this.canvas = new Canvas( mask );
            maskPaint = new Paint();
            maskPaint.setColor( TelmeLix.CURRENT_BACKGROUND );
            maskPaint.setAlpha( 255 );
            maskPaint.setFlags( Paint.ANTI_ALIAS_FLAG );
            maskPaint.setStyle( Paint.Style.FILL_AND_STROKE );

            if (scale <= minScale || scale >= maxScale) {
                isOverscale = true;
            }
            shader = new LinearGradient(width/2, height/2 - height/4 * scale, width/2, height/2 - height/8 * scale, TelmeLix.CURRENT_BACKGROUND & 0x00ffffff, (TelmeLix.CURRENT_BACKGROUND & 0x00ffffff) - 16777216, Shader.TileMode.CLAMP );
            maskPaint.setShader( shader );
            maskPaint.setStyle( Paint.Style.FILL_AND_STROKE );
            path = new Path();

            path.moveTo(0, height/2 - height/4 * scale);
            path.lineTo(width, height/2 - height/4 * scale);
            path.lineTo(width, height/2);
            path.lineTo(0, height/2);

            canvas.drawPath(path, maskPaint);

            shader = new LinearGradient(width/2, height/2 + height/4 * scale, width/2, height/2 + height/8 * scale, TelmeLix.CURRENT_BACKGROUND & 0x00ffffff, (TelmeLix.CURRENT_BACKGROUND & 0x00ffffff) - 16777216, Shader.TileMode.CLAMP );
            maskPaint.setShader( shader );
            path.reset();

            path.moveTo(0, height/2);
            path.lineTo(width, height/2);
            path.lineTo(width, height/2 + height/4 * scale);
            path.lineTo(0, height/2 + height/4 * scale);

            canvas.drawPath(path, maskPaint);
        }
    }

    /**
     * Builds a diamond centred in a view-sized bitmap, its tips width/4·scale and height/4·scale
     * from the centre. It is drawn as four triangles that each share the centre point. Scale is
     * clamped to [0, 2] here.
     */
    public void setMaskRomb(float scale) {

        if (width > 0 && height > 0) {
            mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        }
        else {
            return;
        }

        this.canvas = new Canvas( mask );
        maskPaint = new Paint();
        maskPaint.setColor( TelmeLix.CURRENT_BACKGROUND );
        maskPaint.setFlags( Paint.ANTI_ALIAS_FLAG );
        maskPaint.setStyle( Paint.Style.FILL_AND_STROKE );
        maskPaint.setAlpha( 255 );
        if (scale > 2.0f) {
            scale = 2.0f;
        }
        else if (scale < 0.0f) {
            scale = 0.0f;
        }

        if (scale <= minScale || scale >= maxScale) {
            isOverscale = true;
        }

        // For each quarter, the gradient starts transparent at the midpoint of the outer edge and
        // turns opaque halfway from there to the centre. For the top-left quarter, that midpoint
        // lies between (width/2, height/2 - height/4·s) and (width/2 - width/4·s, height/2).
        shader = new LinearGradient(width/2 - width/8 * scale, height/2 - height/8 * scale, width/2 - width/16 * scale, height/2 - height/16 * scale, TelmeLix.CURRENT_BACKGROUND & 0x00ffffff, (TelmeLix.CURRENT_BACKGROUND & 0x00ffffff) - 16777216, Shader.TileMode.CLAMP );
        maskPaint.setShader( shader );

        path = new Path();
        path.moveTo(width/2, height/2 - height/4 * scale);
        path.lineTo(width/2 - width/4 * scale, height/2);
        path.lineTo(width/2, height/2);

        canvas.drawPath(path, maskPaint);

        path.reset();

        shader = new LinearGradient(width/2 - width/8 * scale, height/2 + height/8 * scale, width/2 - width/16 * scale, height/2 + height/16 * scale, TelmeLix.CURRENT_BACKGROUND & 0x00ffffff, (TelmeLix.CURRENT_BACKGROUND & 0x00ffffff) - 16777216, Shader.TileMode.CLAMP );
        maskPaint.setShader( shader );

        path.moveTo(width/2 - width/4 * scale, height/2);
        path.lineTo(width/2, height/2 + height/4 * scale);
        path.lineTo(width/2, height/2);

        canvas.drawPath(path, maskPaint);

        path.reset();

        shader = new LinearGradient(width/2 + width/8 * scale, height/2 + height/8 * scale, width/2 + width/16 * scale, height/2 + height/16 * scale, TelmeLix.CURRENT_BACKGROUND & 0x00ffffff, (TelmeLix.CURRENT_BACKGROUND & 0x00ffffff) - 16777216, Shader.TileMode.CLAMP );
        maskPaint.setShader( shader );

        path.moveTo(width/2, height/2 + height/4 * scale);
        path.lineTo(width/2 + width/4 * scale, height/2);
        path.lineTo(width/2, height/2);

        canvas.drawPath(path, maskPaint);

        path.reset();

        shader = new LinearGradient(width/2 + width/8 * scale, height/2 - height/8 * scale, width/2 + width/16 * scale, height/2 - height/16 * scale, TelmeLix.CURRENT_BACKGROUND & 0x00ffffff, (TelmeLix.CURRENT_BACKGROUND & 0x00ffffff) - 16777216, Shader.TileMode.CLAMP );
        maskPaint.setShader( shader );

        path.moveTo(width/2 + width/4 * scale, height/2);
        path.lineTo(width/2, height/2 - height/4 * scale);
        path.lineTo(width/2, height/2);

        canvas.drawPath(path, maskPaint);

        path.reset();
    }

    /**
     * Fills a centred disc of radius width/4·scale with a radial gradient of radius min(width,
     * height)/2·scale. The gradient is opaque up to half its radius and transparent at its edge.
     * Scale is clamped to [0, 2]. When width is not larger than height, the disc's edge lies at
     * gradient position 0.5 or less, so the disc is fully opaque; width 1000, height 1500 and
     * scale 1 give gradient radius 500 and disc radius 250.
     */
    public void setMaskCircle(float scale) {

        if (width > 0 && height > 0) {
            mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        }
        else {
            return;
        }

        this.canvas = new Canvas( mask );
        maskPaint = new Paint();
        maskPaint.setColor( TelmeLix.CURRENT_BACKGROUND );
        maskPaint.setAlpha( 255 );

        if (scale > 2.0f) {
            scale = 2.0f;
        }
        else if (scale < 0.0f) {
            scale = 0.0f;
        }

        if (scale <= minScale || scale >= maxScale) {
            isOverscale = true;
        }
        // Stops 0 and 0.5 share the opaque colour, and MIRROR repeats the ramp beyond the
        // gradient's radius.
        radialGradient = new RadialGradient(width/2, height/2, Math.min(width, height)/2 * scale, new int[]{(TelmeLix.CURRENT_BACKGROUND & 0x00ffffff) - 16777216, (TelmeLix.CURRENT_BACKGROUND & 0x00ffffff) - 16777216, TelmeLix.CURRENT_BACKGROUND & 0x00ffffff}, new float[]{0, 0.5f, 1}, Shader.TileMode.MIRROR );
        maskPaint.setShader(radialGradient);
        maskPaint.setFlags( Paint.ANTI_ALIAS_FLAG );
        maskPaint.setStyle( Paint.Style.FILL_AND_STROKE );

        canvas.drawCircle(width/2 ,height/2, width/4 * scale, maskPaint);
    }

    /**
     * Draws a centred square, width/2·scale by height/2·scale, as four triangles meeting at the
     * centre: left, bottom, right and top. Each triangle fades from transparent on its outer side
     * to opaque width/8·scale or height/8·scale inside it. The gradient is replaced before each
     * draw, and scale is clamped to [0, 2].
     */
    public void setMaskSqare( float scale ) {

        if (width > 0 && height > 0) {
            mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        }
        else {
            return;
        }

        this.canvas = new Canvas( mask );
        maskPaint = new Paint();
        maskPaint.setColor( TelmeLix.CURRENT_BACKGROUND );
        maskPaint.setAlpha( 255 );

        if (scale > 2.0f) {
            scale = 2.0f;
        }
        else if (scale < 0.0f) {
            scale = 0.0f;
        }

        if (scale <= minScale || scale >= maxScale) {
            isOverscale = true;
        }

        shader = new LinearGradient(width/2 - width/4 * scale, height/2, width/2 - width/8 * scale, height/2, TelmeLix.CURRENT_BACKGROUND & 0x00ffffff, (TelmeLix.CURRENT_BACKGROUND & 0x00ffffff) - 16777216, Shader.TileMode.CLAMP );
        maskPaint.setShader( shader );
        path = new Path();
        path.moveTo(width / 2 - width/4 * scale, height/2 - height/4 * scale);
        path.lineTo(width / 2 - width/4 * scale,  height / 2 + height/4 * scale);
        path.lineTo(width/2, height/2);

        canvas.drawPath( path, maskPaint);
        path.reset();

        shader = new LinearGradient(width/2, height/2 + height/4 * scale, width/2, height/2 + height/8 * scale, TelmeLix.CURRENT_BACKGROUND & 0x00ffffff, (TelmeLix.CURRENT_BACKGROUND & 0x00ffffff) - 16777216, Shader.TileMode.CLAMP );
        maskPaint.setShader( shader );
        path.moveTo(width / 2 - width/4 * scale, height/2 + height/4 * scale);
        path.lineTo(width / 2 + width/4 * scale,  height / 2 + height/4 * scale);
        path.lineTo(width/2, height/2);

        canvas.drawPath( path, maskPaint);
        path.reset();

        shader = new LinearGradient(width/2 + width/4 * scale, height/2, width/2 + width/8 * scale, height/2, TelmeLix.CURRENT_BACKGROUND & 0x00ffffff, (TelmeLix.CURRENT_BACKGROUND & 0x00ffffff) - 16777216, Shader.TileMode.CLAMP );
        maskPaint.setShader( shader );
        path.moveTo(width / 2 + width/4 * scale, height/2 + height/4 * scale);
        path.lineTo(width / 2 + width/4 * scale,  height / 2 - height/4 * scale);
        path.lineTo(width/2, height/2);

        canvas.drawPath( path, maskPaint);
        path.reset();

        shader = new LinearGradient(width/2, height/2 - height/4 * scale, width/2, height/2 - height/8 * scale, TelmeLix.CURRENT_BACKGROUND & 0x00ffffff, (TelmeLix.CURRENT_BACKGROUND & 0x00ffffff) - 16777216, Shader.TileMode.CLAMP );
        maskPaint.setShader( shader );
        path.moveTo(width / 2 + width/4 * scale, height/2 - height/4 * scale);
        path.lineTo(width / 2 - width/4 * scale,  height / 2 - height/4 * scale);
        path.lineTo(width/2, height/2);

        canvas.drawPath( path, maskPaint);
        path.reset();
    }

    /**
     * Fills the whole view-sized bitmap in the background colour, with an alpha set by scale.
     */
    public void setMaskOpacity( float scale ) {

        if (width > 0 && height > 0) {
            mask = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_4444 );
        }
        else {
            return;
        }
        canvas = new Canvas( mask );
        maskPaint = new Paint();
        maskPaint.setColor( TelmeLix.CURRENT_BACKGROUND );
        // Scale is clamped to [0.5, 1.5] and mapped linearly onto 0 to 255, truncated: 0.5 gives
        // 0, 1.0 gives 127 and 1.5 gives 255. setAlpha must come after setColor, because setColor
        // also sets the alpha from the colour.
        maskPaint.setAlpha((int)((((scale > 1.5) ? 1.5 : ((scale < 0.5) ? 0.5 : scale)) - 0.5 ) * 255));
        if (scale <= minScale || scale >= maxScale) {
            isOverscale = true;
        }
        maskPaint.setFlags( Paint.ANTI_ALIAS_FLAG );
        maskPaint.setStyle( Paint.Style.FILL_AND_STROKE );

        canvas.drawRect(0, 0, width, height, maskPaint);
    }

    /**
     * Releases the bitmap and drops the drawing objects. No mask may be drawn afterwards for modes
     * 0 and 1, because setMaskHorVer uses paint, which this leaves null; the other modes create
     * their own Paint.
     */
    public void onStop() {
        if (mask != null) {
            mask.recycle();
            mask = null;
        }
        paint = null;
        path = null;
        maskPaint = null;
    }
}
