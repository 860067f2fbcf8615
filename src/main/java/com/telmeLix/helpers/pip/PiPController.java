package com.telmeLix.helpers.pip;

import android.content.Context;
import android.graphics.Bitmap;

/** Picture-in-picture frame geometry (to be completed under the blender/mirror/pip issue). */
public class PiPController {
    public int width, height;
    public Bitmap mask;
    private final Context context;
    private final float scale;

    public PiPController(Context context, int width, int height, float scale) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.scale = scale;
    }

    public int[] getMaskBorder(int maskRes) {
        return new int[4];
    }
}
