// Stand-in for GPUImage for Android: a small separable box blur on the CPU.
package com.telmeLix.gpuimage;

import android.graphics.Bitmap;

public class GPUImageBoxBlurFilter extends GPUImageFilter {

    /**
     * This stub uses a fixed radius of 4 pixels, whereas GPUImage's box blur takes its size from
     * setBlurSize.
     */
    private static final int RADIUS = 4;

    @Override
    Bitmap apply(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        pixels = blur(blur(pixels, w, h, 1, 0), w, h, 0, 1);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    // averages each channel over 2*RADIUS+1 pixels along (dx, dy), repeating the edge pixels
    private static int[] blur(int[] in, int w, int h, int dx, int dy) {
        int[] out = new int[in.length];
        int n = 2 * RADIUS + 1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = -RADIUS; k <= RADIUS; k++) {
                    int sx = Math.min(Math.max(x + k * dx, 0), w - 1);
                    int sy = Math.min(Math.max(y + k * dy, 0), h - 1);
                    int c = in[sy * w + sx];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
            }
        }
        return out;
    }
}
