// Stand-in for the com.gallery photo-picker library: colours of native-ad cells, only kept (no ad is shown).
package com.gallery.model;

import android.content.Context;

public class NativeSettings {
    private int bgdColor, titleColor, ctaTextColor, ctaBgdColor, ctaStrokeColor;

    public NativeSettings(Context context) {
    }

    public void setNativeBgdColor(int color) {
        bgdColor = color;
    }

    public void setNativeTitleColor(int color) {
        titleColor = color;
    }

    public void setNativeCtaTextColor(int color) {
        ctaTextColor = color;
    }

    public void setNativeCtaBgdColor(int color) {
        ctaBgdColor = color;
    }

    public void setNativeCtaStrokeColor(int color) {
        ctaStrokeColor = color;
    }
}
