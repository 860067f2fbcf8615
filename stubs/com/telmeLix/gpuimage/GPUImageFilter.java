// Stand-in for GPUImage for Android: the base filter, which leaves the image unchanged.
package com.telmeLix.gpuimage;

import android.graphics.Bitmap;

public class GPUImageFilter {

    Bitmap apply(Bitmap src) {
        return src.copy(Bitmap.Config.ARGB_8888, true);
    }
}
