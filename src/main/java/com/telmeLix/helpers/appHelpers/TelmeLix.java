/*
 * Holds the app's editing session in static fields shared across screens, beside named int codes
 * that tag main buttons, tools, dialog types, selections and request codes. Screens read and write
 * these statics directly, so values stay across activities until resetToDefaults or
 * clearAllBitmaps sets some of them back. A singleton created on first use also holds the current
 * collage index and fields for references to several activities.
 */
package com.telmeLix.helpers.appHelpers;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.telmeLix.ChoseCollageActivity;
import com.telmeLix.EraseBackgroundActivity;
import com.telmeLix.SelectFacesActivity;
import com.telmeLix.SwapFacesActivity;
import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.galleries.BgdEraserGallery;
import com.telmeLix.galleries.NewCollageGallery;
import com.telmeLix.galleries.NewGalleryEraserActivity;

/**
 * Global editing state and the type codes of main buttons, tools and dialogs.
 * Main types lie in -2..5; every other tool tag or dialog type lies outside.
 */
public class TelmeLix {
    // main types
    public static final int BLENDER = 0;
    public static final int FORMAT = 1;
    public static final int PHOTO = 2;
    public static final int STICKERS = 3;
    public static final int TEXT = 4;
    public static final int DRAW = 5;
    /**
     * These main types are negative, beside the 0..5 ones, so none of them collides with the tool
     * codes, which start at 10.
     */
    public static final int MIRROR = -2;
    public static final int PIP = -3;
    public static final int SPLASH = -4;
    public static final int BACKGROUND = -6;

    // tool tags and dialog types
    public static final int ADD = 10;
    public static final int EDIT = 11;
    public static final int FILTER = 12;
    public static final int DUPLICATE = 13;
    public static final int FLIPX = 14;
    public static final int FLIPY = 15;
    public static final int TRASH = 16;
    public static final int ASPECT = 17;
    public static final int FRAME = 18;
    public static final int FRAME2 = 19;
    public static final int COLOR = 20;
    public static final int BRUSH = 21;
    public static final int DRAW_COLOR = 22;
    public static final int ERASE = 23;
    public static final int UNDO = 24;
    public static final int REDO = 25;
    public static final int CLEAR = 26;
    public static final int BLENDER_CHOSE = 27;
    public static final int BLENDER_NEXT = 28;
    public static final int BLENDER_PREVIOUS = 29;
    public static final int BLENDER_CHANGE_IMAGES = 30;
    public static final int MIRROR_CHOSE = 31;
    public static final int MIRROR_NEXT = 32;
    public static final int MIRROR_PREVIOUS = 33;
    public static final int MIRROR_FILTER = 34;
    public static final int PIP_CHOSE = 35;
    public static final int PIP_NEXT = 36;
    public static final int PIP_PREVIOUS = 37;
    public static final int SPLASH_DRAW = 38;
    public static final int SPLASH_ERASE = 39;
    public static final int SPLASH_FILTER = 40;
    public static final int SPLASH_UNDO = 41;
    public static final int SPLASH_REDO = 42;
    // tool tags that are also request codes
    public static final int PIP_CHANGE_BACKGROUND = 43;
    public static final int PIP_CHANGE_PIP = 44;
    public static final int ERASER_FIRST = 45;
    public static final int ERASER_SECOND = 46;
    // what is selected
    public static final int BLENDER_SELECT_BLENDER = 50;
    public static final int BLENDER_SELECT_FIRST_IMAGE = 51;
    public static final int BLENDER_SELECT_SECOND_IMAGE = 52;
    public static final int PIP_BACKGROUND = 53;
    public static final int PIP_PIP = 54;
    // characteristic of the swapped-faces image
    public static final int FACE_SWAP_IMG = 60;

    public static final int MAX_PHOTOS = 10;

    /**
     * Counters of the items placed in the current session; resetToDefaults sets all four back to
     * 0.
     */
    public static int NUM_OF_SELECTED_IMAGES = 0;
    public static int NUM_OF_STICKERS = 0;
    public static int NUM_OF_TEXT = 0;
    public static int NUM_OF_FRAMES = 0;

    /**
     * Stored as "w:h"; Resources splits it on ':' to find frame drawables, so "1:1" leads to
     * frame_1_1_1 and the following numbers.
     */
    public static String CURRENT_ASPECT = "1:1";
    public static int CURRENT_BACKGROUND = 0;
    /**
     * -1 means no frame, the same marker as the first item of the frame grid.
     */
    public static int CURRENT_FRAME_RESOURCE = -1;
    public static int CURRENT_FRAME2_COLOR = 0;
    public static int CURRENT_FRAME2_TEXTURE_RESOURCE = 0;
    public static boolean IS_TEXTURE_SELECT = false;
    public static boolean IS_COLLAGE_TEXTURE_SELECT = false;
    public static int CURRENT_COLLAGE_TEXTURE = 0;
    public static String CURRENT_STICKER = "";
    public static String CURRENT_TEXT = "Sample text";
    public static int CURRENT_TEXT_COLOR = 0;
    public static String CURRENT_FONT = "";
    public static String DEFAULT_FONT = "";
    public static int CURRENT_FONT_POSITION = 0;
    public static int CURRENT_OUTLINE_COLOR = 0;
    public static int DEFAULT_OUTLINE_COLOR = 0;
    public static float CURRENT_OUTLINE_WIDTH = 0;
    public static float DEFAULT_OUTLINE_WIDTH = 0;
    public static int CURRENT_DRAW_COLOR = Color.BLACK;
    public static int SELECTED_DRAW_COLOR = Color.BLACK;
    public static int CURRENT_BRUSH_STROKE = 0;
    public static int CURRENT_ERASE_STROKE = 0;
    public static int CURRENT_BGD_ERASE_STROKE = 20;
    public static int BGD_ERASER_OFFSET = 0;
    /**
     * The blender is kept as a drawable name such as blender_1, the same form as the blender
     * grid's resourceName.
     */
    public static String CURRENT_BLENDER = "blender_1";
    public static String PREVIOUS_BLENDER = null;
    /**
     * Mirror and PIP choices are numbers starting at 1, matching the redniBroj of their grid
     * items.
     */
    public static int CURRENT_MIRROR = 1;
    public static int PREVIOUS_MIRROR = 1;
    public static int CURRENT_PIP = 1;
    public static int CURRENT_KEYBOARD_TOP = 0;
    public static int KEYBOARD_MAX = 0;
    public static boolean DISPLAY_BLENDER_TUTORIAL = true;
    public static boolean DISPLAY_COLOR_SPLASH_TUTORIAL = true;
    public static boolean LOADING_HIDE = false;

    /**
     * resetToDefaults leaves these two alone; clearAllBitmaps drops allPaths and finishBitmap.
     */
    public static String[] allPaths;
    /**
     * A Uri string or plain path; Resources parses it as a Uri to decode filter thumbnails, and
     * resetToDefaults sets it to null.
     */
    public static String selectedPath;
    public static Bitmap finishBitmap;
    public static boolean WANT_TO_ADD_NEW_IMAGES = false;
    public static boolean backFromEditor = false;
    public static boolean backFromFinish = false;
    public static boolean backFromMain = false;
    public static boolean backFromSwapFaces = false;
    public static boolean isBackFromFaceSelect = false;
    public static boolean isStartedFromEditor = false;
    public static boolean isCameraOn = false;
    public static boolean isDialogUp = false;
    public static boolean isDialogFrameUp = false;
    /**
     * When true, the next filter-thumbnail build uses FaceSwap's finalImage and then sets this
     * back to false.
     */
    public static boolean IS_IMG_FROM_SWAP = false;
    public static boolean changeAspect = false;
    public static boolean dontDrawText = false;

    /**
     * Most state lives in static fields; the instance carries only the non-static fields below.
     */
    private static TelmeLix instance;

    /**
     * Held on the singleton, so its value lasts as long as that instance.
     */
    public int CURRENT_COLLAGE = 0;
    public ChoseCollageActivity mChoseCollageActivity;
    public NewCollageGallery mNewCollageGallery;
    public BgdEraserGallery mBgdEraserGallery;
    public NewGalleryEraserActivity mNewGalleryEraserActivity;
    public EraseBackgroundActivity mEraseBackgroundActivity;
    public SelectFacesActivity mSelectFacesActivity;
    public SwapFacesActivity mSwapFacesActivity;

    public static TelmeLix getInstance() {
        if (instance == null) {
            instance = new TelmeLix();
        }
        return instance;
    }

    /** Puts the per-editing-session state back to its defaults. */
    public static void resetToDefaults() {
        // Only the fields listed here go back to their defaults; aspect, text, font, colours,
        // strokes, paths and finishBitmap keep their values, and WorkAreaView.firstCanvasInit is
        // set back to true as well.
        NUM_OF_SELECTED_IMAGES = 0;
        NUM_OF_STICKERS = 0;
        NUM_OF_TEXT = 0;
        NUM_OF_FRAMES = 0;
        CURRENT_FRAME_RESOURCE = -1;
        IS_TEXTURE_SELECT = false;
        IS_COLLAGE_TEXTURE_SELECT = false;
        CURRENT_STICKER = "";
        CURRENT_BLENDER = "blender_1";
        PREVIOUS_BLENDER = null;
        CURRENT_MIRROR = 1;
        PREVIOUS_MIRROR = 1;
        CURRENT_PIP = 1;
        selectedPath = null;
        WANT_TO_ADD_NEW_IMAGES = false;
        changeAspect = false;
        dontDrawText = false;
        isDialogUp = false;
        WorkAreaView.firstCanvasInit = true;
    }

    public void clearAllBitmaps() {
        // Only the references are dropped; the bitmap is not recycled here, so its memory is freed
        // only once nothing else holds it.
        finishBitmap = null;
        allPaths = null;
    }
}
