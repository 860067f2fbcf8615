package com.telmeLix.helpers.pip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Picture-in-picture frame geometry: where a frame's mask has its window. */
public class PiPController {
    public int width, height;
    public Bitmap mask;
    private final Context context;

    public PiPController(Context context, int width, int height, float scale) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    /** Decodes the mask into `mask` and returns the box of its visible pixels, {top, left, bottom, right} (bottom and right exclusive), in mask pixels. */
    public int[] getMaskBorder(int maskRes) {
        if (mask != null) mask.recycle();
        mask = BitmapFactory.decodeResource(context.getResources(), maskRes);
        int w = mask.getWidth(), h = mask.getHeight();
        int[] pixels = new int[w * h];
        mask.getPixels(pixels, 0, w, 0, 0, w, h);
        // With no visible pixel the result is {h, w, 0, 0}, with top past bottom. One visible
        // pixel at x 2, y 7 gives {7, 2, 8, 3}; note that the order is not the one FaceSwap uses.
        int top = h, left = w, bottom = 0, right = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (pixels[y * w + x] >>> 24 != 0) {
                    top = Math.min(top, y);
                    left = Math.min(left, x);
                    bottom = Math.max(bottom, y + 1);
                    right = Math.max(right, x + 1);
                }
            }
        }
        return new int[]{top, left, bottom, right};
    }
}
