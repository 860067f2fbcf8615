/*
 * Holds the feature and editor switches in one instance built from the application context. Its
 * constructor turns each menu's icon names into drawable ids with getIdentifier, pairs them with
 * TelmeLix type codes, and stores them in the static lists along with their counts. Because fill
 * clears those lists first, each construction replaces their contents in place. Feature flags can
 * be changed; the editor tool flags are final.
 */
package com.telmeLix.models;

import android.content.Context;

import androidx.core.util.Pair;

import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The build's configuration: which features and editor options are on, and the tool rows
 * (drawable id, TelmeLix type) of the editors' menus.
 */
public class Constants {
    /**
     * Static and shared. A new instance refills these same list objects, so held references see
     * the new rows.
     */
    public static ArrayList<Pair<Integer, Integer>> formatResIDs = new ArrayList<>();
    public static ArrayList<Pair<Integer, Integer>> photoResIDs = new ArrayList<>();
    public static ArrayList<Pair<Integer, Integer>> stickersResIDs = new ArrayList<>();
    public static ArrayList<Pair<Integer, Integer>> drawResIDs = new ArrayList<>();
    public static ArrayList<Pair<Integer, Integer>> mainResIDs = new ArrayList<>();

    private static Constants instance;

    /**
     * Captured at construction. The stickers and draw rows have no count field.
     */
    public int formatCount;
    public int mainCount;
    public int photoCount;

    /**
     * Every feature starts on. Setters change only the current instance, and reset restores the
     * defaults.
     */
    private boolean mirror = true, collage = true, pip = true, blender = true, freeEdit = true,
            backgroundEraser = true, splash = true, faceSwap = true;
    private boolean singlePhoto = false, background = true;
    private final boolean frame = true, photo = true, stickers = true, text = true, draw = true;
    /**
     * getAspects returns this list itself, so changes by a caller persist.
     */
    private final ArrayList<String> aspects = new ArrayList<>(Arrays.asList("1:1", "3:4", "4:3", "9:16", "16:9"));
    /**
     * Starts empty, and nothing in this class adds to it.
     */
    private final ArrayList<Font> fonts = new ArrayList<>();

    private Constants(Context context) {
        // Arguments alternate an icon name and its type code.
        fill(context, formatResIDs, "icon_aspect_1_1", TelmeLix.ASPECT, "color_bgd", TelmeLix.BACKGROUND, "icon_frame", TelmeLix.FRAME);
        fill(context, photoResIDs, "icon_add", TelmeLix.ADD, "icon_filter", TelmeLix.FILTER, "icon_duplicate", TelmeLix.DUPLICATE,
                "icon_flip_x", TelmeLix.FLIPX, "icon_flip_y", TelmeLix.FLIPY, "icon_trash", TelmeLix.TRASH);
        fill(context, stickersResIDs, "icon_add", TelmeLix.ADD, "icon_edit", TelmeLix.EDIT, "icon_duplicate", TelmeLix.DUPLICATE,
                "icon_flip_x", TelmeLix.FLIPX, "icon_trash", TelmeLix.TRASH);
        fill(context, drawResIDs, "icon_draw", TelmeLix.BRUSH, "icon_pick_color", TelmeLix.DRAW_COLOR, "icon_eraser", TelmeLix.ERASE,
                "icon_undo_button", TelmeLix.UNDO, "icon_redo_button", TelmeLix.REDO, "icon_trash", TelmeLix.CLEAR);
        fill(context, mainResIDs, "icon_photo", TelmeLix.PHOTO, "icon_stickers", TelmeLix.STICKERS, "icon_text", TelmeLix.TEXT,
                "icon_draw", TelmeLix.DRAW);
        formatCount = formatResIDs.size();
        photoCount = photoResIDs.size();
        mainCount = mainResIDs.size();
    }

    /**
     * Reads items in pairs, so an odd count throws at items[i + 1], and a wrong type throws
     * ClassCastException. getIdentifier returns 0 for a missing drawable, and that 0 is still
     * added.
     */
    private static void fill(Context context, ArrayList<Pair<Integer, Integer>> list, Object... items) {
        // Clearing first keeps rows from being appended again when the instance is rebuilt.
        list.clear();
        for (int i = 0; i < items.length; i += 2) {
            int id = context.getResources().getIdentifier((String) items[i], "drawable", context.getPackageName());
            list.add(new Pair<>(id, (Integer) items[i + 1]));
        }
    }

    public static Constants getInstance(Context context) {
        if (instance == null) {
            // The singleton holds the application context, so it does not keep the caller's
            // activity alive.
            instance = new Constants(context.getApplicationContext());
        }
        return instance;
    }

    /** Puts the configured defaults back (a feature chosen from the menu starts from them). */
    public static void reset(Context context) {
        // Rebuilds the lists and counts and discards every flag set since.
        instance = new Constants(context.getApplicationContext());
    }

    public boolean isMirror() { return mirror; }
    public void setMirror(boolean mirror) { this.mirror = mirror; }
    public boolean isCollage() { return collage; }
    public void setCollage(boolean collage) { this.collage = collage; }
    public boolean isPip() { return pip; }
    public void setPip(boolean pip) { this.pip = pip; }
    public boolean isBlender() { return blender; }
    public void setBlender(boolean blender) { this.blender = blender; }
    public boolean isFreeEdit() { return freeEdit; }
    public void setFreeEdit(boolean freeEdit) { this.freeEdit = freeEdit; }
    public boolean isBackgroundEraser() { return backgroundEraser; }
    public void setBackgroundEraser(boolean backgroundEraser) { this.backgroundEraser = backgroundEraser; }
    public boolean isSplash() { return splash; }
    public void setSplash(boolean splash) { this.splash = splash; }
    public boolean isFaceSwap() { return faceSwap; }
    public void setFaceSwap(boolean faceSwap) { this.faceSwap = faceSwap; }
    public boolean isSinglePhoto() { return singlePhoto; }
    public void setSinglePhoto(boolean singlePhoto) { this.singlePhoto = singlePhoto; }
    public boolean isBackground() { return background; }
    public void setBackground(boolean background) { this.background = background; }
    public boolean isFrame() { return frame; }
    public boolean isPhoto() { return photo; }
    public boolean isStickers() { return stickers; }
    public boolean isText() { return text; }
    public boolean isDraw() { return draw; }

    public ArrayList<String> getAspects() {
        return aspects;
    }

    public ArrayList<Font> getFonts() {
        return fonts;
    }
}
