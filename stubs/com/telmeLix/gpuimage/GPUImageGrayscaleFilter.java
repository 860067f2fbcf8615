// Stand-in for GPUImage for Android: grayscale by luminance on the CPU, alpha kept.
package com.telmeLix.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class GPUImageGrayscaleFilter extends GPUImageFilter {

    private static final float R = 0.2125f, G = 0.7154f, B = 0.0721f;

    @Override
    Bitmap apply(Bitmap src) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                R, G, B, 0, 0,
                R, G, B, 0, 0,
                R, G, B, 0, 0,
                0, 0, 0, 1, 0})));
        new Canvas(out).drawBitmap(src, 0, 0, paint);
        return out;
    }
}
