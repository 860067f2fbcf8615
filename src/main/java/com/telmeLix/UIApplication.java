/*
 * Runs once at process start: it measures the screen into shared static fields, initializes
 * MobileAds and creates the AppOpenManager kept in a static field.
 */
package com.telmeLix;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.telmeLix.helpers.AppOpenManager;

public class UIApplication extends MultiDexApplication {
    public static double screenInches,inches;
    public static float scale;
    public static float HEIGHT,WIDTH;
    public static AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        screenInches = getScreenSizeInInches(getApplicationContext());
        MobileAds.initialize(this);
        appOpenManager = new AppOpenManager(this);
    }

    /**
     * Returns the diagonal in inches from the default display's metrics. As side effects it stores
     * a second diagonal from the resource metrics in inches, an enlarged density in scale, and the
     * display size in WIDTH and HEIGHT. For example, 1080x2400 at 420 dpi gives about 2632/420 =
     * 6.27 inches.
     */
    public static double getScreenSizeInInches(Context context) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics dm = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(dm);
    int widthPixels = dm.widthPixels;
    int heightPixels = dm.heightPixels;
    double wi = (double) widthPixels / (double) dm.densityDpi;
    double hi = (double) heightPixels / (double) dm.densityDpi;
    double x = Math.pow(wi, 2);
    double y = Math.pow(hi, 2);
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    double widthPixelsSquared = displayMetrics.widthPixels * displayMetrics.widthPixels;
    double heightPixelsSquared = displayMetrics.heightPixels * displayMetrics.heightPixels;
    inches = Math.sqrt(widthPixelsSquared + heightPixelsSquared) / displayMetrics.densityDpi;
    scale = displayMetrics.density;
    // Large screens get a bigger scale: over 9 inches it doubles, and over 6 inches it grows 1.5
    // times, so a density of 2.625 on the 6.27 inch example becomes about 3.94.
    if (inches > 9)
        scale = scale * 2;
    else if (inches > 6)
        scale = (float) (scale * 1.5);
    Display display = wm.getDefaultDisplay();
    WIDTH = display.getWidth();
    HEIGHT = display.getHeight();
    return Math.sqrt(x + y);
}

}
