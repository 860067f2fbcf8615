package com.telmeLix.helpers.faceSwap;

import android.graphics.Bitmap;

import java.util.ArrayList;

/** Carries the face-swap data from face selection to swapping to the editor. */
public class FaceSwap {
    private static FaceSwap instance;
    public boolean showTutorial = true;
    public boolean showZoomTutorial = false;
    public ArrayList<Bitmap> allFaces = new ArrayList<>();
    public ArrayList<FaceProperties> faceProperties = new ArrayList<>();
    public Bitmap backgroundImage;
    public Bitmap finalImage;
    /** Bounding box of the last getMaskBorder: left, top, right, bottom. */
    public int[] leftTopRightBottom = new int[4];

    public static FaceSwap getInstance() {
        if (instance == null) {
            instance = new FaceSwap();
        }
        return instance;
    }

    /** Bounding box of the non-transparent pixels of b, into leftTopRightBottom. */
    public void getMaskBorder(Bitmap b) {
        // A null bitmap leaves the previous box in place.
        if (b == null) {
            return;
        }
        int w = b.getWidth(), h = b.getHeight();
        int[] pixels = new int[w * h];
        b.getPixels(pixels, 0, w, 0, 0, w, h);
        // The start values lie past the opposite edges, so the first visible pixel sets all four.
        // A single visible pixel at (3, 5) gives {3, 5, 4, 6}.
        int minX = w, minY = h, maxX = -1, maxY = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Only the alpha byte counts. The unsigned shift keeps it within 0–255 despite the
                // sign bit.
                if ((pixels[y * w + x] >>> 24) != 0) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        // all transparent: the whole bitmap, not the last face's box
        leftTopRightBottom = maxX < 0 ? new int[]{0, 0, w, h} : new int[]{minX, minY, maxX + 1, maxY + 1};
    }

    public void clearAllFaces() {
        allFaces.clear();
        faceProperties.clear();
    }
}
