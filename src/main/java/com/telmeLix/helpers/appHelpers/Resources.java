/*
 * getSourcePhotos builds the CustomGridInfo list for one grid dialog type. Each item is numbered
 * by its position and gets a colour, resource, name, value or redniBroj as that type needs. It
 * also keeps the context for populateBitmapArrayByTypeForAdapter, which must run afterwards to
 * make one thumbnail per item. Sets of drawables are found either by scanning R.drawable field
 * names for a prefix or by trying numbered names until getIdentifier returns 0.
 * checkSettingsConfiguration validates the Constants flags, createFilter maps a filter position to
 * a GPUImage filter, and the static decode methods forward to ImageHelper.
 */
package com.telmeLix.helpers.appHelpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.telmeLix.R;
import com.telmeLix.customComponents.CustomGridInfo;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageBoxBlurFilter;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.gpuimage.GPUImageGrayscaleFilter;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.faceSwap.FaceSwap;
import com.telmeLix.models.Constants;

import java.lang.reflect.Field;
import java.util.ArrayList;

/** The items of the grid dialogs, their thumbnails, and the configuration check. */
public class Resources {
    public static boolean isMultiDerivats = false;
    /**
     * The FILTER grid makes this many items, positions 0 to 2, which createFilter maps to plain,
     * grayscale and box blur.
     */
    public static final int NUM_OF_FILTERS = 3;
    /**
     * Thumbnails are decoded to at least this many pixels on each side through ImageHelper's
     * sampling.
     */
    private static final int THUMB_SIZE = 150;
    private static final int[] PALETTE = {Color.WHITE, Color.BLACK, Color.GRAY, Color.LTGRAY, Color.RED, 0xFFFF9800,
            Color.YELLOW, Color.GREEN, 0xFF009688, Color.CYAN, Color.BLUE, 0xFF3F51B5, Color.MAGENTA, 0xFF9C27B0,
            0xFF795548, 0xFFE91E63, 0xFF8BC34A, 0xFFFFC107};
    private static final String[] STROKES = {"4", "8", "16", "24", "32", "48"};
    /**
     * Set by getSourcePhotos and read by populateBitmapArrayByTypeForAdapter, so that method needs
     * at least one earlier getSourcePhotos call.
     */
    private Context context;

    /** "" when the build's configuration can run, else what is wrong with it. */
    public String checkSettingsConfiguration(Context context) {
        Constants constants = Constants.getInstance(context);
        // One enabled feature is enough to pass this check.
        if (!(constants.isFreeEdit() || constants.isBlender() || constants.isMirror() || constants.isPip()
                || constants.isFaceSwap() || constants.isSplash() || constants.isCollage() || constants.isBackgroundEraser())) {
            return "No feature is enabled.";
        }
        if (constants.getAspects().isEmpty()) {
            return "No aspect ratio is enabled.";
        }
        return "";
    }

    public static GPUImageFilter createFilter(int position) {
        // Any other position, including 0, gives the base filter, which leaves the image as it is.
        switch (position) {
            case 1:
                return new GPUImageGrayscaleFilter();
            case 2:
                return new GPUImageBoxBlurFilter();
            default:
                return new GPUImageFilter();
        }
    }

    public ArrayList<CustomGridInfo> getSourcePhotos(int type, Context context, boolean isPalleteSelected) {
        this.context = context;
        ArrayList<CustomGridInfo> items = new ArrayList<>();
        // The palette is used for BACKGROUND and FRAME2 only when isPalleteSelected; colour items
        // are tagged COLOR whatever type was asked for.
        if (type == TelmeLix.COLOR || type == TelmeLix.DRAW_COLOR || ((type == TelmeLix.BACKGROUND || type == TelmeLix.FRAME2) && isPalleteSelected)) {
            for (int color : PALETTE) {
                add(items, TelmeLix.COLOR).color = color;
            }
        } else if (type == TelmeLix.BACKGROUND || type == TelmeLix.FRAME2) {
            // Textures are every drawable named frame_texture_ plus a suffix, in the order
            // reflection lists the R.drawable fields, which Java does not fix.
            for (String name : drawableNames("frame_texture_")) {
                CustomGridInfo item = add(items, type);
                item.resource = drawable(context, name);
                item.resourceName = name;
            }
        } else if (type == TelmeLix.FILTER) {
            for (int i = 0; i < NUM_OF_FILTERS; i++) {
                add(items, TelmeLix.FILTER);
            }
        } else if (type == TelmeLix.FRAME) {
            // CURRENT_ASPECT must have the form "w:h"; a value without a colon makes aspect[1]
            // throw.
            String[] aspect = TelmeLix.CURRENT_ASPECT.split(":");
            // Item 0 is the no-frame entry, marked by resource -1, so its thumbnail is null.
            add(items, TelmeLix.FRAME).resource = -1;
            // Frames are counted by trying frame_<w>_<h>_1, _2 and so on until a name is missing.
            // Example: aspect "4:5" with frame_4_5_1 and frame_4_5_2 present gives three items in
            // all. Each item shows icon_frame_n, not the frame itself.
            for (int n = 1; drawable(context, "frame_" + aspect[0] + "_" + aspect[1] + "_" + n) != 0; n++) {
                CustomGridInfo item = add(items, TelmeLix.FRAME);
                item.resource = drawable(context, "icon_frame_" + n);
                item.resourceName = "frame_";
                item.redniBroj = n;
            }
        } else if (type == TelmeLix.ADD || type == TelmeLix.EDIT) {
            for (String name : drawableNames("sticker_")) {
                // ADD and EDIT both list every sticker_ drawable, and both tag their items EDIT.
                CustomGridInfo item = add(items, TelmeLix.EDIT);
                item.resource = drawable(context, name);
                item.resourceName = name;
            }
        } else if (type == TelmeLix.ASPECT) {
            for (String aspect : Constants.getInstance(context).getAspects()) {
                CustomGridInfo item = add(items, TelmeLix.ASPECT);
                item.value = aspect;
                // Aspect "16:9" looks up icon_aspect_16_9; a missing icon gives resource 0 and so
                // a null thumbnail.
                item.resource = drawable(context, "icon_aspect_" + aspect.replace(':', '_'));
            }
        } else if (type == TelmeLix.BRUSH || type == TelmeLix.SPLASH_DRAW || type == TelmeLix.ERASE || type == TelmeLix.SPLASH_ERASE) {
            // All four stroke tools share the same six widths, stored as strings.
            for (String stroke : STROKES) {
                add(items, type).value = stroke;
            }
        } else if (type == TelmeLix.BLENDER_CHOSE) {
            // The numOfBlenders string must parse as an integer, or NumberFormatException is
            // thrown.
            int count = Integer.parseInt(context.getString(R.string.numOfBlenders));
            for (int n = 1; n <= count; n++) {
                CustomGridInfo item = add(items, type);
                item.resourceName = "blender_" + n;
                item.resource = drawable(context, "icon_blender_" + n);
                item.redniBroj = n;
            }
        } else if (type == TelmeLix.MIRROR_CHOSE || type == TelmeLix.PIP_CHOSE) {
            // Mirror items use icon_mirror_n, counted by numOfMirrors; PIP items use pip_n,
            // counted as half of all pip_ drawables, so 8 of them give 4 items.
            String prefix = type == TelmeLix.MIRROR_CHOSE ? "icon_mirror_" : "pip_";
            int count = type == TelmeLix.MIRROR_CHOSE ? Integer.parseInt(context.getString(R.string.numOfMirrors))
                    : drawableNames("pip_").size() / 2;
            for (int n = 1; n <= count; n++) {
                CustomGridInfo item = add(items, type);
                item.resource = drawable(context, prefix + n);
                item.redniBroj = n;
            }
        }
        // A type that none of the branches handles gives an empty list.
        return items;
    }

    /** One thumbnail per item of the last getSourcePhotos: the filtered selected photo, a frame or a texture. */
    public ArrayList<Bitmap> populateBitmapArrayByTypeForAdapter(ArrayList<CustomGridInfo> items, int type, GPUImage gpuImage) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        Bitmap source = null;
        // A face-swap result takes priority, and the flag is cleared so that only this build uses
        // it.
        if (type == TelmeLix.FILTER && TelmeLix.IS_IMG_FROM_SWAP) {
            TelmeLix.IS_IMG_FROM_SWAP = false;
            source = FaceSwap.getInstance().finalImage;
        } else if (type == TelmeLix.FILTER && TelmeLix.selectedPath != null) {
            // Otherwise the selected photo is decoded small; with neither source, every filter
            // thumbnail is null.
            source = ImageHelper.decodeSampledBitmapFromResource(Uri.parse(TelmeLix.selectedPath), context, THUMB_SIZE, THUMB_SIZE);
        }
        for (CustomGridInfo item : items) {
            if (type == TelmeLix.FILTER) {
                if (source == null) {
                    bitmaps.add(null);
                    continue;
                }
                // The same gpuImage is reused for each item, so the image and filter are set again
                // before each render.
                gpuImage.setImage(source);
                gpuImage.setFilter(createFilter(item.id));
                bitmaps.add(gpuImage.getBitmapWithFilterApplied());
            } else {
                // A resource of 0 or -1, from a missing drawable or the no-frame entry, gives
                // null, which keeps the bitmap list the same length as the item list.
                bitmaps.add(item.resource > 0 ? decodeSampledBitmapFromResource(context.getResources(), item.resource, THUMB_SIZE, THUMB_SIZE) : null);
            }
        }
        return bitmaps;
    }

    /**
     * The second argument is the item's index in the list, so positions run from 0 without gaps.
     */
    private static CustomGridInfo add(ArrayList<CustomGridInfo> items, int type) {
        CustomGridInfo item = new CustomGridInfo(type, items.size());
        items.add(item);
        return item;
    }

    private static ArrayList<String> drawableNames(String prefix) {
        ArrayList<String> names = new ArrayList<>();
        // Reflection over the generated R.drawable class finds every drawable whose field name
        // starts with the prefix.
        for (Field field : R.drawable.class.getFields()) {
            if (field.getName().startsWith(prefix)) {
                names.add(field.getName());
            }
        }
        return names;
    }

    /**
     * Returns 0 when no drawable has that name.
     */
    private static int drawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static Bitmap decodeSampledBitmapFromResource(android.content.res.Resources res, int resId, int reqWidth, int reqHeight) {
        return ImageHelper.decodeSampledBitmapFromResource(res, resId, reqWidth, reqHeight);
    }

    public static Bitmap decodeSampledBitmapFromResource(Uri uri, Context context, int reqWidth, int reqHeight) {
        return ImageHelper.decodeSampledBitmapFromResource(uri, context, reqWidth, reqHeight);
    }

    public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
        return ImageHelper.decodeSampledBitmapFromResource(path, reqWidth, reqHeight);
    }
}
