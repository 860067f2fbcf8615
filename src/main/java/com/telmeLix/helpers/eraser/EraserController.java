package com.telmeLix.helpers.eraser;

import android.graphics.Bitmap;

/** State of the background-eraser flow: the cut-out and the chosen background. */
public class EraserController {
    /** 0 colour, 1 pattern, 2 none, 3 photo. */
    public static int CURRENT_BGD_SELECTED = 2;
    public static int CURRENT_BACKGROUND = 0;
    public static int CURRENT_ERASER_TEXTURE = 0;
    /** 0 the background layer, 1 the cut-out. */
    public static int CURRENT_SELECTED = 0;
    public static boolean CLICKED_ON_EDIT = false;
    public static boolean BACK_FROM_EDIT = false;

    private static EraserController myInstance;
    public Bitmap erasedImage;

    /**
     * Creates the one shared instance on the first call. The static fields above are used directly
     * and are not reset by it.
     */
    public static EraserController getMyInstance() {
        if (myInstance == null) {
            myInstance = new EraserController();
        }
        return myInstance;
    }
}
