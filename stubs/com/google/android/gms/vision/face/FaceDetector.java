// Stand-in for Google Mobile Vision (play-services-vision): detects with the framework's android.media.FaceDetector.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

public class FaceDetector {

    public static final int ALL_LANDMARKS = 1;
    public static final int ACCURATE_MODE = 1;
    private static final int MAX_FACES = 10;

    /**
     * Always true in this stub, whereas Mobile Vision's detector returns false until its face
     * library is available on the device.
     */
    public boolean isOperational() {
        return true;
    }

    public SparseArray<Face> detect(Frame frame) {
        Bitmap src = frame.getBitmap();
        // the framework detector wants RGB_565 of even width
        Bitmap bitmap = Bitmap.createBitmap(src.getWidth() & ~1, src.getHeight(), Bitmap.Config.RGB_565);
        new Canvas(bitmap).drawBitmap(src, 0, 0, null);
        android.media.FaceDetector.Face[] found = new android.media.FaceDetector.Face[MAX_FACES];
        int count = new android.media.FaceDetector(bitmap.getWidth(), bitmap.getHeight(), MAX_FACES).findFaces(bitmap, found);
        SparseArray<Face> faces = new SparseArray<>();
        PointF mid = new PointF();
        for (int i = 0; i < count; i++) {
            found[i].getMidPoint(mid);
            float d = found[i].eyesDistance();
            // box 2 eye distances wide, centred on the eyes, which sit in its upper part
            faces.append(i, new Face(mid.x - d, mid.y - d, 2 * d, 2.5f * d));
        }
        bitmap.recycle();
        return faces;
    }

    public void release() {
    }

    public static class Builder {

        public Builder(Context context) {
        }

        /**
         * Ignored in this stub, as are the landmark type and mode; Mobile Vision applies each of
         * them to the detector it builds.
         */
        public Builder setTrackingEnabled(boolean tracking) {
            return this;
        }

        public Builder setLandmarkType(int landmarkType) {
            return this;
        }

        public Builder setMode(int mode) {
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector();
        }
    }
}
