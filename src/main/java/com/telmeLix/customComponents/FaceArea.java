/*
 * Shows a photo scaled to fit the view, runs Play Services face detection on it, and on the first
 * draw that has detection results places one resizable marker image over each detected face.
 * Markers are Img objects kept in the images list, whose order is both the draw order and the
 * reverse hit-test order. Touches go first to a gesture detector for double-tap zoom and then to
 * MultiTouchControllerForFace, which reads and writes marker geometry through getPositionAndScale
 * and setPositionAndScale. Each Img keeps its accepted geometry beside its last requested values,
 * and the mask and crop methods read the latter to cut each face region out of a bitmap; face
 * markers appear only after setBitmap, and the draw and double-tap paths cast the context to
 * SelectFacesActivity.
 */
package com.telmeLix.customComponents;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.GestureDetectorCompat;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.telmeLix.EditorActivity;
import com.telmeLix.R;
import com.telmeLix.SelectFacesActivity;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.MultiTouchControllerForFace;
import com.telmeLix.helpers.faceSwap.FaceSwap;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Acts as its own MultiTouchObjectCanvas, gesture listener and double-tap listener, so the touch
 * controller and the gesture detector both call back into methods of this view.
 */
public class FaceArea extends View implements MultiTouchControllerForFace.MultiTouchObjectCanvas<FaceArea.Img>, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    /**
     * Static, so every FaceArea shares one margin; each call to setScale overwrites it from the
     * current screen width.
     */
    private static float SCREEN_MARGIN = 150;
    /**
     * Bit flags tested in getPositionAndScale: bit 1 enables rotation, bit 2 switches from uniform
     * to per-axis scaling; trackballClicked cycles UIMode through 1, 2, 0.
     */
    private static final int UI_MODE_ROTATE = 1, UI_MODE_ANISOTROPIC_SCALE = 2;
    private GestureDetectorCompat mDetector;
    private Bitmap mBitmap;
    /**
     * Faces found by setBitmap; stays null until detection has run on an operational detector, and
     * onDraw draws neither the photo nor face markers while it is null.
     */
    private SparseArray<Face> mFaces;
    OnSelectInterface listener;
    /**
     * Static, so it is shared by every FaceArea and every Img; when true, load(String) restores an
     * image's last* values instead of centring it.
     */
    public static boolean lookAtLastValues;
    /**
     * Drawn from first to last, so the last Img is on top; selectObject moves a selected Img to
     * the end and hit tests scan from the end.
     */
    public ArrayList<Img> images = new ArrayList<>();
    public float centerContainerHeight, centerContainerWidth;
    public Img frame;
    Bitmap myBitmap;
    Canvas canvas;
    Context context;
    public Path path;
    public Paint paint;
    /**
     * -1 means nothing is selected; ids handed out by addImage start at 1, so they do not collide
     * with it.
     */
    public int currentImageId = -1;
    int nextImageID = 0;
    private MultiTouchControllerForFace<Img> multiTouchController = new MultiTouchControllerForFace<>(this);
    private MultiTouchControllerForFace.PointInfo currTouchPoint = new MultiTouchControllerForFace.PointInfo();
    private int UIMode = UI_MODE_ROTATE;
    EditorActivity editorActivity;
    /**
     * Static selection flag shared across instances, set by selectObject and cleared by
     * nothingSelected.
     */
    public static boolean isImageSelected;
    Paint linePaintTouchPointCircle;
    /**
     * Device factor used to size decoded marker bitmaps; set by setScale from density and screen
     * size.
     */
    float scale = 0;
    /**
     * True while a two-finger gesture has turned more than 30 degrees from its start; setPos then
     * freezes both axis scales.
     */
    boolean isRotate = false;
    /**
     * Guards drawFaceBox so markers are added for the detected faces only on the first draw with
     * results.
     */
    boolean flag = true;
    /**
     * Chosen when the second pointer goes down; tells setPos which single axis a pinch may scale.
     */
    boolean scaleByX;
    public float scaleByDoubleTap = 1;
    public boolean isZoomed = false;
    /**
     * Centre of the zoom sent to the listener; getDraggableObjectAtPoint maps touches around it
     * while zoomed.
     */
    float doubleTapX, doubleTapY;
    Bitmap rotatedBitmap;
    /**
     * When true the next touch does a hit test; after a hit it stays false so the same Img keeps
     * the drag until the last finger lifts.
     */
    boolean getNewImg = true;
    /**
     * Angle in degrees between the first two pointers, captured at pointer down.
     */
    float startAngle = 0;
    Bitmap cropedBitmap;

    static float imageWidth, imageHeight;

    public FaceArea(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        setScale();

        frame = null;
        {
            {
                path = new Path();
                paint = new Paint();

                mDetector = new GestureDetectorCompat(context, this);
                mDetector.setOnDoubleTapListener(this);
            }
        }

        initSqareOverImage();

    }
    public void setEditorActivity(EditorActivity editorActivity){
        this.editorActivity=editorActivity;
    }

    /**
     * Passes a null AttributeSet down the constructor chain, and resets the static
     * lookAtLastValues so photos added afterwards start centred.
     */
    public FaceArea(Context context) {
        this(context, (AttributeSet)null);
        this.context = context;
        frame = null;
        lookAtLastValues = false;

        mDetector = new GestureDetectorCompat(context, this);
        mDetector.setOnDoubleTapListener(this);

        initSqareOverImage();
    }
    public void initSqareOverImage() {
        linePaintTouchPointCircle = new Paint();
        linePaintTouchPointCircle.setColor(Color.YELLOW);
        linePaintTouchPointCircle.setStrokeWidth(5);
        linePaintTouchPointCircle.setStyle(Paint.Style.STROKE);
        linePaintTouchPointCircle.setAntiAlias(true);
    }

    /**
     * Selection callbacks are skipped while this is null, but doubleTapped calls it without a
     * check.
     */
    public void setListener(OnSelectInterface listener) {
        this.listener = listener;
    }

    /**
     * Derives the marker decode factor from density, raising it on larger screens. Example: 1080
     * by 1920 pixels at 420 dpi gives a diagonal of about 2203 pixels, about 5.2 inches, so scale
     * stays at the density; above 6 inches it is multiplied by 1.5 and above 9 inches by 2.
     */
    public void setScale() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        double screenDiagonal = Math.sqrt((metrics.widthPixels * metrics.widthPixels) + (metrics.heightPixels * metrics.heightPixels));
        double screenInches = screenDiagonal / metrics.densityDpi;

        scale = metrics.density;
        if (screenInches > 9) {
            scale *= 2;
        } else if (screenInches > 6)
            scale *= 1.5;

        // Integer division: a 1080-pixel-wide screen gives 1080 / 10 - 10 = 98 pixels.
        SCREEN_MARGIN = metrics.widthPixels / 10 - 10;
    }

    public FaceArea(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setScale();
        frame = null;
        {
            {
                path = new Path();
                paint = new Paint();

                mDetector = new GestureDetectorCompat(context, this);
                mDetector.setOnDoubleTapListener(this);
            }
        }

        initSqareOverImage();

    }

    /**
     * Stores the photo and replaces mFaces with a fresh detection run on it; the detector is
     * built, used once and released here.
     */
    public void setBitmap(Bitmap bitmap) {


        mBitmap = bitmap;

        FaceDetector detector = new FaceDetector.Builder(getContext())
                .setTrackingEnabled(true)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .setMode(FaceDetector.ACCURATE_MODE)
                .build();

        // If the detector is not operational, mFaces keeps its previous value, which is null
        // before the first successful run.
        if (detector.isOperational()) {
            Frame frame = new Frame.Builder().setBitmap(bitmap).build();
            mFaces = detector.detect(frame);
        }
        detector.release();
        // Schedules onDraw, where markers for the new faces are added on the first pass.
        invalidate();
    }

    /**
     * Adds one marker Img per detected face, passing the photo-to-view factor from drawBitmap so
     * face coordinates map into view coordinates.
     */
    private void drawFaceBox(Canvas canvas, double scale) {
        Paint rectPaint = new Paint();
        rectPaint.setColor(Color.GREEN);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(5);

        // Add a selectable marker over every detected face only once
        if (flag) {
            for (int i = 0; i < mFaces.size(); i++) {
                Face face = mFaces.valueAt(i);
                // The marker drawable is looked up by name at run time; getIdentifier returns 0
                // when no such resource exists.
                int id = getResources().getIdentifier("face_select", "drawable", getContext().getPackageName());
                addImage(id, (float) scale, face);

            }
            // Casts the context, so this view must live in a SelectFacesActivity; its next control
            // is fully opaque only when at least two faces were found, and half transparent (alpha
            // 127) otherwise.
            if (mFaces.size() >= 2) {
                ((SelectFacesActivity) context).next.setAlpha(255);
            } else {
                ((SelectFacesActivity) context).next.setAlpha(127);
            }

            // Never set back to true, so later redraws or a later setBitmap do not add markers
            // again.
            flag = false;
        }

    }

    public void setCenterContainerWidth(float width) {
        this.centerContainerWidth = width;
    }

    public void setCenterContainerHeight(float height) {
        this.centerContainerHeight = height;
    }

    public void init(ArrayList<String> imagesPath, int[] rez) {
        new InitTask(imagesPath, rez).execute((Void) null);
    }

    public int getNumOfImages() {
        return images.size();
    }

    public boolean noImages() {
        return (images.size() == 0);
    }

    public Img getImage(int position) {
        return images.get(position);
    }

    /**
     * Swaps in a new Img at the position and hands back the old one without unloading it, so its
     * bitmaps stay live until the caller unloads them.
     */
    public Img changeImageAt(int position, Img image) {
        Img oldImage = images.get(position);
        images.set(position, image);
        return oldImage;
    }

    /**
     * Frees each Img's bitmaps but keeps the Img objects in the list; their draw calls then only
     * log because their drawable is null.
     */
    public void unloadImages() {

        int n = images.size();
        for (int i = 0; i < n; i++)
            images.get(i).unload();

    }

    public class InitTask extends AsyncTask<Void, Void, Boolean> {
        public InitTask(ArrayList<String> imagesPath, int[] rez) {

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            return true;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {


        }

        @Override
        protected void onPostExecute(final Boolean success) {
        }
    }

    /**
     * Draws the photo at the top-left corner with one uniform factor so it fits both dimensions,
     * and returns that factor. Example: a 1080 by 1500 canvas and a 2000 by 3000 photo give
     * min(0.54, 0.5) = 0.5, so the photo fills 1000 by 1500.
     */
    public double drawBitmap(Canvas canvas) {
        double viewWidth = canvas.getWidth();
        double viewHeight = canvas.getHeight();
        double imageWidth = mBitmap.getWidth();
        double imageHeight = mBitmap.getHeight();
        double scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);

        Rect destBounds = new Rect(0, 0, (int) (imageWidth * scale), (int) (imageHeight * scale));
        canvas.drawBitmap(mBitmap, null, destBounds, null);
        return scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Photo and face markers appear only once setBitmap has found faces; images added through
        // the other addImage methods are drawn regardless.
        if ((mBitmap != null) && (mFaces != null)) {
            double scale = drawBitmap(canvas);

            drawFaceBox(canvas, scale);
        }

        int N = images.size();
        for (int pos = 0; pos < N; pos++) {
            images.get(pos).draw(canvas);
        }
    }

    /**
     * Cycles UIMode 1, 2, 0: rotate with uniform scale, per-axis scale without rotation, then
     * uniform scale without rotation.
     */
    public void trackballClicked() {
        UIMode = (UIMode + 1) % 3;
        invalidate();
    }

    /**
     * Hit test for the touch controller. Only the first call of a gesture searches, scanning from
     * the top-most Img down; after a hit it returns getSelectedImage for the rest of the gesture.
     */
    public Img getDraggableObjectAtPoint(MultiTouchControllerForFace.PointInfo touchPoint) {

        int n = images.size();
        if (getNewImg) {
            float x = touchPoint.getX();
            float y = touchPoint.getY();
            // While zoomed the touch is mapped back through a factor of two around the double-tap
            // point. Example: in a 1000-pixel-wide view with doubleTapX 600, a touch at x 500 maps
            // to 600 - 250 + 250 = 600, so the view centre maps to the tap point.
            if (isZoomed) {
                x = doubleTapX - getWidth() / 4 + (x / 2);
                y = doubleTapY - getHeight() / 4 + (y / 2);
            }

            for (int i = n - 1; i >= 0; i--) {
                Img im = images.get(i);
                if (im.containsPoint(x, y)) {
                    getNewImg = false;
                    return im;
                }
            }
            // A miss leaves getNewImg true, so the next call searches again.
            return null;
        } else {
            return getSelectedImage();
        }
    }
    public boolean isImageSelected(){
        return isImageSelected;
    }

    /**
     * Finds the Img whose id matches currentImageId, otherwise falls back to the top-most Img.
     * With an empty list it also clears the selection and notifies the listener before returning
     * null.
     */
    public Img getSelectedImage() {


        for (Img img : images) {
            if (img.id == currentImageId) {
                return img;

            }
        }
        if (images.size() > 0) {
            return images.get(images.size() - 1);
        } else {
            nothingSelected();
            return null;
        }
    }


    // Select an object from the list
    public void selectObject(Img img, MultiTouchControllerForFace.PointInfo touchPoint) {
        // The touch point is stored even when img is null; a null img leaves the current selection
        // as it was.
        currTouchPoint.set(touchPoint);
        if (img != null) {
            currentImageId = img.id;

            if (this.listener != null)
                this.listener.onSelectImage(currentImageId);

            // Moving the Img to the end puts it on top in drawing and first in hit testing.
            images.remove(img);
            images.add(img);
            isImageSelected=true;
        }
        invalidate();
    }

    /**
     * Feeds every event to the gesture detector for double taps, records the pinch axis and
     * rotation state, then lets the multi-touch controller move the selected Img; the controller's
     * result is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (images.size() > 0) {
                    if (event.getPointerCount() >= 2) {
                        startAngle = rotation(event);
                        float x0 = event.getX(0);
                        float y0 = event.getY(0);
                        float x1 = event.getX(1);
                        float y1 = event.getY(1);

                        // images is non-empty here, so getSelectedImage falls back to the last Img
                        // and does not return null. Within 45 degrees of level |tan| < 1, so a
                        // mostly horizontal pinch scales X; otherwise the axes swap. Example: at
                        // angle 0, fingers 300 apart in x and 100 in y scale X; at 90 degrees the
                        // same pinch scales Y.
                        if (Math.abs(Math.tan(getSelectedImage().lastAngle)) < 1) {

                            scaleByX = Math.abs(x0 - x1) > Math.abs(y0 - y1);
                        } else {

                            scaleByX = Math.abs(x0 - x1) < Math.abs(y0 - y1);
                        }
                        Log.i("FaceArea", scaleByX ? "scale po X" : "scale po Y");

                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (images.size() > 0) {

                    if (event.getPointerCount() >= 2) {
                        float angle = rotation(event);


                        if (getSelectedImage() != null) {
                            // Rotation mode starts once the finger line turns more than 30 degrees
                            // from startAngle. Example: start 10, now 50 gives 40, so isRotate
                            // becomes true and setPos stops changing either scale.
                            isRotate = Math.abs((angle - startAngle) % 360) > 30;


                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // ACTION_UP is the last finger lifting; setting getNewImg lets the next touch pick
                // a new Img.
                if (event.getPointerCount() == 1)
                    getNewImg = true;
                break;
        }
        return multiTouchController.onTouchEvent(event);
    }

    /**
     * Angle in degrees, between -180 and 180, of the line from pointer 1 to pointer 0; both
     * callers check for at least two pointers first.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    public Img getLastImage() {
        if (images.size() > 0) {
            return images.get(images.size() - 1);
        } else {
            return null;
        }
    }

    /**
     * Unloads and drops the top-most Img, which after selectObject is the selected one.
     */
    public void removeLastImage() {
        if (images.size() > 0) {
            images.get(images.size() - 1).unload();
            images.remove(images.size() - 1);
            invalidate();
        }
    }

    /**
     * Matches by identity, not equals, and removes at most one entry; unlike removeLastImage it
     * does not redraw.
     */
    public void removeImage(Img img) {
        for (int i = images.size() - 1; i >= 0; i--) {
            if (images.get(i) == img) {
                images.get(i).unload();
                images.remove(i);
                break;
            }
        }

    }

    /**
     * Reports the accepted geometry to the controller. The scale flags are true only while the
     * anisotropic bit is clear and the angle flag only while the rotate bit is set; the uniform
     * scale is the mean of the axis scales, so 1.2 and 0.8 give 1.0.
     */
    public void getPositionAndScale(Img img, MultiTouchControllerForFace.PositionAndScale objPosAndScaleOut) {
        objPosAndScaleOut.set(img.getCenterX(), img.getCenterY(), (UIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
                (img.getScaleX() + img.getScaleY()) / 2, (UIMode & UI_MODE_ANISOTROPIC_SCALE) == 0, img.getScaleX(), img.getScaleY(),
                (UIMode & UI_MODE_ROTATE) != 0, img.getAngle());
    }

    /**
     * Applies a controller update; true redraws with the new geometry, false keeps the Img where
     * it was.
     */
    public boolean setPositionAndScale(Img img, MultiTouchControllerForFace.PositionAndScale newImgPosAndScale, MultiTouchControllerForFace.PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);
        boolean ok = img.setPos(newImgPosAndScale);
        if (ok)
            invalidate();
        else {
            // setPos stored the rejected values; masks and crops read the last values, so keep them at the shown ones
            img.lastX = img.centerX;
            img.lastY = img.centerY;
            img.lastScaleX = img.scaleX;
            img.lastScaleY = img.scaleY;
            img.lastAngle = img.angle;
        }
        return ok;
    }

    /**
     * One draggable image. centerX, centerY, scaleX, scaleY, angle and the min/max bounds hold the
     * accepted geometry; the last* fields hold the most recent request and are what the mask and
     * crop methods read.
     */
    public class Img {
        public float centerX;
        public float centerY;
        public float scaleX;
        public float scaleY;
        public float angle; //radians
        private int id;
        public int width;
        public int height;
        public int displayWidth;
        public int displayHeight;
        public String path;
        public Bitmap b;
        public Bitmap nativeBitmap;
        public boolean firstInit;
        public Bitmap smallNativeBitmap;
        public int filterPosition;
        public Object characteristic;
        /**
         * Photo-to-view factor from drawBitmap, applied to the face coordinates in
         * load(Resources).
         */
        float myScale;
        Face face;

        private int resourceId;

        /**
         * Unrotated bounds of the scaled drawable around the centre; rotation is applied only when
         * drawing and hit testing.
         */
        public float minX, maxX, minY, maxY;

        /**
         * Load guard; load(Bitmap) and load(String) clear it, so a second call to either returns
         * at once.
         */
        private boolean firstLoad = true;

        private Drawable drawable;

        /**
         * Start at position (0, 0), scale 1 and angle 0 until setPos first runs.
         */
        public float lastX, lastY;
        public float lastScaleX = 1, lastScaleY = 1;
        public float lastAngle = 0;
        float left, top, right, bottom;


        /**
         * Face-based marker; the face is also stored as characteristic, and load(Resources) reads
         * it, so it must be non-null there.
         */
        public Img(int id, String path, int imgResource, Resources r, Face face, float myScale) {
            this.id = id;
            this.path = path;
            this.resourceId = imgResource;
            this.characteristic = face;
            this.nativeBitmap = null;
            this.filterPosition = -1;
            this.face = face;
            this.myScale = myScale;
            getMetrics(r);

        }
       /**
        * Bitmap-based image with no face and myScale 0; addImage pairs it with load(Bitmap).
        */
       public Img(int id, Bitmap bitmap, int imgResource, Resources r, Object characteristic) {
            this.id = id;
            this.b = bitmap;
            this.resourceId = imgResource;
            this.characteristic = characteristic;
            this.nativeBitmap = null;
            this.filterPosition = -1;
            getMetrics(r);

        }

        /**
         * Orients the screen size to the current orientation. Example: a 1080 by 2340 screen gives
         * displayWidth 1080 and displayHeight 2340 in portrait, and the two swap in landscape.
         */
        private void getMetrics(Resources r) {
            // Get metrics for resolving image
            DisplayMetrics metrics;
            metrics = r.getDisplayMetrics();
            this.displayWidth = (r.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.max(metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels, metrics.heightPixels);
            this.displayHeight = (r.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.min(metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels, metrics.heightPixels);
        }

        /**
         * Decodes the marker, sizes it over the detected face and places it there. Decode targets
         * are rounded: a scale of 2.625 asks for 656 by 656 from a resource and 328 by 328 from a
         * path.
         */
        public void load(Resources r) {
            if (!firstLoad) return;
            getMetrics(r);

            // Load the bitmap using the image decoder
            if (resourceId > 0)
                this.b = ImageHelper.decodeSampledBitmapFromResource(r, resourceId, (int) ((250 * scale) + 0.5), (int) ((250 * scale) + 0.5));
            else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    this.b = ImageHelper.decodeSampledBitmapFromResource(Uri.parse(path), getContext(), (int) ((125 * scale) + 0.5), (int) ((125 * scale) + 0.5));
                } else {
                    this.b = ImageHelper.decodeSampledBitmapFromResource(path, (int) ((125 * scale) + 0.5), (int) ((125 * scale) + 0.5));

                }

            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                smallNativeBitmap = ImageHelper.decodeSampledBitmapFromResource(Uri.parse(path), getContext(), (int) ((50 * scale) + 0.5), (int) ((50 * scale) + 0.5));
            } else
                smallNativeBitmap = ImageHelper.decodeSampledBitmapFromResource(path, (int) ((50 * scale) + 0.5), (int) ((50 * scale) + 0.5));


            drawable = new BitmapDrawable(getResources(), b);


            // The drawable's intrinsic size becomes the base size that scaleX and scaleY multiply
            // in setPos.
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();

            // face bounds scaled to the displayed bitmap
            this.left = face.getPosition().x * myScale;
            this.top = face.getPosition().y * myScale;

            this.right = face.getPosition().x * myScale + face.getWidth() * myScale;
            this.bottom = face.getPosition().y * myScale + face.getHeight() * myScale;

            //coordinates of center imageView
            float x = (right + left) / 2;
            float y = (bottom + top) / 2;

            // Scales make the marker match the face box. Example: a 200 by 250 face at (400, 600)
            // with myScale 0.5 gives bounds 200..300 by 300..425, centre (250, 362.5), and with a
            // 100 by 100 drawable scaleX 1.0 and scaleY 1.25.
            this.scaleX = ((right) - (left)) / width;
            this.scaleY = ((bottom) - (top)) / height;

            float angle = 0;

            // firstInit makes setPos accept this placement without the margin test and keep any
            // clamped scale.
            this.firstInit = true;
            firstLoad = true;
            this.setPos(x, y, scaleX, scaleY, angle);
            // Sets the shared static flag, so later load(String) calls on any Img reuse that Img's
            // last* values.
            lookAtLastValues = true;
        }


        /**
         * Shows the given bitmap at its own size in the middle of the view; before layout
         * getWidth() and getHeight() are 0, which puts its centre at (0, 0).
         */
        public void load(Bitmap bitmap) {
            if (!firstLoad) return;
            this.b = bitmap;
            drawable = new BitmapDrawable(getResources(), this.b);
            width = bitmap.getWidth();
            height = bitmap.getHeight();

            float x = FaceArea.this.getWidth() / 2, y = FaceArea.this.getHeight() / 2;
            float angle = 0;
            this.firstInit = true;
            this.firstLoad = false;

            this.setPos(x, y, 1, 1, angle);
        }

        /**
         * Decodes a photo at 125 * scale pixels plus a 50 * scale thumbnail, reading through a Uri
         * on Android N and later and through the path string before that.
         */
        public void load(String path) {
            if (!firstLoad) return;

            // Load the bitmap using the image decoder
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                this.b = ImageHelper.decodeSampledBitmapFromResource(Uri.parse(path), getContext(), (int) ((125 * scale) + 0.5), (int) ((125 * scale) + 0.5));
                this.smallNativeBitmap = ImageHelper.decodeSampledBitmapFromResource(Uri.parse(path), getContext(), (int) ((50 * scale) + 0.5), (int) ((50 * scale) + 0.5));
            } else {
                this.b = ImageHelper.decodeSampledBitmapFromResource(path, (int) ((125 * scale) + 0.5), (int) ((125 * scale) + 0.5));
                this.smallNativeBitmap = ImageHelper.decodeSampledBitmapFromResource(path, (int) ((50 * scale) + 0.5), (int) ((50 * scale) + 0.5));
            }
            drawable = new BitmapDrawable(getResources(), this.b);

            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();

            float x = FaceArea.this.getWidth() / 2, y = FaceArea.this.getHeight() / 2;
            float angle = 0;
            this.firstInit = true;
            this.firstLoad = false;

            // Restores the last requested geometry when the shared flag is set; on a fresh Img
            // those values are (0, 0), scale 1 and angle 0.
            if (lookAtLastValues) {
                this.setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
                lookAtLastValues = true;
            } else {
                this.setPos(x, y, 1, 1, angle);
            }

        }

        /**
         * Recycles every bitmap this Img holds and clears the drawable, so draw only logs
         * afterwards. A later load(Bitmap) or load(String) still returns early if either already
         * ran, since firstLoad stays false.
         */
        public void unload() {
            drawable = null;
            if (b != null) {
                b.recycle();
                b = null;
            }
            if (nativeBitmap != null) {
                nativeBitmap.recycle();
                nativeBitmap = null;
            }
            if (smallNativeBitmap != null) {
                smallNativeBitmap.recycle();
                smallNativeBitmap = null;
            }
            characteristic = null;
        }

        /**
         * Adapter for controller updates; the X and Y offsets are taken as the new centre.
         */
        public boolean setPos(MultiTouchControllerForFace.PositionAndScale newImgPosAndScale) {
            return setPos(newImgPosAndScale.getXOff(), newImgPosAndScale.getYOff(), newImgPosAndScale.getScaleX(), newImgPosAndScale.getScaleY(), newImgPosAndScale.getAngle());
        }

        /**
         * Records the request in the last* fields, clamps the scales, checks the screen margin,
         * and copies the request to the shown geometry only if all checks pass. The first call
         * after a load skips axis locking, rejection and the margin check, so an initial placement
         * is always accepted.
         */
        public boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {
            float newAngle = angle;

            if (!firstInit) {
                this.lastX = centerX;
                this.lastY = centerY;

                // scale only along the axis chosen at pointer down, and not while rotating
                this.lastScaleX = !scaleByX || isRotate ? this.lastScaleX : scaleX;
                this.lastScaleY = scaleByX || isRotate ? this.lastScaleY : scaleY;


                this.lastAngle = newAngle;
            } else {

                this.lastX = centerX;
                this.lastY = centerY;
                this.lastScaleX = scaleX;
                this.lastScaleY = scaleY;
                this.lastAngle = newAngle;
            }


            // Scales are held between 0.15 and 3. On the first placement an out-of-range scale is
            // stored as 2.99 or 0.16 and accepted; afterwards the clamped value stays in last* but
            // the call is rejected. Example: a pinch to 3.2 returns false with lastScaleX 2.99.
            if (this.lastScaleX > 3) {
                this.lastScaleX = 2.99f;
                if (!firstInit) return false;
            }
            if (this.lastScaleY > 3) {
                this.lastScaleY = 2.99f;
                if (!firstInit) return false;
            }
            if (this.lastScaleY < 0.15) {
                this.lastScaleY = 0.16f;
                if (!firstInit) return false;
            }
            if (this.lastScaleX < 0.15) {
                this.lastScaleX = 0.16f;
                if (!firstInit) return false;
            }
            // width is an int, so width / 2 truncates before scaling: a 101-pixel drawable at
            // scale 2 gives a half-width of 100.
            float w = this.width / 2 * this.lastScaleX;
            float h = this.height / 2 * this.lastScaleY;
            float nminX = this.lastX - w;
            float nminY = this.lastY - h;
            float nmaxX = this.lastX + w;
            float nmaxY = this.lastY + h;

            // keep at least SCREEN_MARGIN of the image inside the view
            if (!firstInit && (
                    ( (FaceArea.this.getWidth() - nminX - SCREEN_MARGIN ) < 0 )
                            || ( (nmaxX - (SCREEN_MARGIN )) < 0 )
                            || ( (FaceArea.this.getHeight() - nminY - SCREEN_MARGIN) < 0)
                            || ( (nmaxY - (SCREEN_MARGIN )) < 0))
            )

            {
                // Example: in a 1080-wide view with a 98-pixel margin, a left edge at 990 gives
                // 1080 - 990 - 98 = -8, so the move is refused.
                return false;
            }

            // From here the shown geometry equals the last request, and later calls lock scaling
            // to one axis.
            firstInit = false;
            this.centerX = this.lastX;
            this.centerY = this.lastY;
            this.scaleX = this.lastScaleX;
            this.scaleY = this.lastScaleY;
            this.angle = newAngle;
            minX = nminX;
            minY = nminY;
            maxX = nmaxX;
            maxY = nmaxY;
            return true;
        }

        /**
         * Tests the point against the rectangle turned by rotation degrees about its centre, by
         * turning the point the opposite way and checking the unturned rectangle.
         */
        public boolean pointInRotatedRect(float[] point, RectF rect, float rotation) {
            Matrix matrix = new Matrix();
            float[] pt = Arrays.copyOf(point, 2);
            matrix.setRotate(rotation, rect.centerX(), rect.centerY());
            Matrix n = new Matrix();
            if (matrix.invert(n)) {
                n.mapPoints(pt);
                return inclusiveContains(rect, pt[0], pt[1]);
            } else {
                return false;
            }
        }

        /**
         * Counts points on any edge as inside, unlike RectF.contains, which excludes the right and
         * bottom edges.
         */
        public boolean inclusiveContains(RectF rect, float x, float y) {
            if (x > rect.right || x < rect.left
                    || y > rect.bottom || y < rect.top) {
                return false;
            }
            return true;
        }

        /**
         * Converts the radian angle to degrees and tests the accepted bounds, matching how draw
         * rotates about the bounds' centre.
         */
        public boolean containsPoint(float scrnX, float scrnY) {
            return pointInRotatedRect(new float[]{scrnX, scrnY}, new RectF(minX, minY, maxX, maxY), (float) (angle * 180 / Math.PI));

        }

        /**
         * Rotates the canvas about the bounds' centre, draws the drawable in its unrotated bounds
         * truncated to whole pixels, and restores the canvas so later images are unaffected.
         */
        public void draw(Canvas canvas) {
            if (drawable != null) {
                canvas.save();
                float angleInDegrees = angle * 180 / (float) Math.PI;
                float imgCenterX = (maxX + minX) / 2;
                float imgCenterY = (maxY + minY) / 2;
                drawable.setBounds((int) minX, (int) minY, (int) maxX, (int) maxY);
                canvas.translate(imgCenterX, imgCenterY);
                canvas.rotate(angleInDegrees);
                canvas.translate(-imgCenterX, -imgCenterY);

                drawable.draw(canvas);
                canvas.restore();
            } else {
                Log.v("testLog", "drawable null");
            }
        }

        public Drawable getDrawable() {
            return (drawable);
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public float getCenterX() {
            return centerX;
        }

        public float getCenterY() {
            return centerY;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }

        public float getMinX() {
            return minX;
        }

        public float getMaxX() {
            return maxX;
        }

        public float getMinY() {
            return minY;
        }

        public float getMaxY() {
            return maxY;
        }
    }



    /**
     * Clears the selection, reports id -1 to the listener and redraws; getSelectedImage also calls
     * it when the list is empty.
     */
    @Override
    public void nothingSelected() {
        currentImageId = -1;
        if (this.listener != null)
            this.listener.onSelectImage(currentImageId);
        isImageSelected=false;

        invalidate();
    }

    public void loadImages(int[] rez) {
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        return false;
    }

    /**
     * onTouchEvent ignores the detector's return value, so returning false here does not stop the
     * controller from seeing the taps.
     */
    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        doubleTapped();
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }

    /**
     * Toggles zoom and tells the listener the centre and factor. Zooming in centres on the
     * selected Img with a factor that makes it fill 90% of the view in its tighter direction;
     * zooming out sends (0, 0) and 1. With no images it only zooms out.
     */
    public void doubleTapped() {
        if (getNumOfImages() > 0) {
            if (currentImageId != -1) {
                if (!isZoomed) {
                    if(getSelectedImage()==null) return;
                    doubleTapX = getSelectedImage().centerX;
                    doubleTapY = getSelectedImage().centerY;
                    // Example: a 1080 by 1500 view and a 100 by 100 drawable at scales 2 and 2.5
                    // give 1080 / 200 * 0.9 = 4.86 and 1500 / 250 * 0.9 = 5.4, so the factor is
                    // 4.86.
                    float scaleByWidth = ((float) getWidth() / (getSelectedImage().getWidth() * getSelectedImage().scaleX)) * 0.9f;
                    float scaleByHeight = ((float) getHeight() / (getSelectedImage().getHeight() * getSelectedImage().scaleY)) * 0.9f;
                    scaleByDoubleTap = Math.min(scaleByWidth, scaleByHeight);
                    // Shows the second tutorial image only once, using a flag kept on the FaceSwap
                    // singleton; tapping the image hides it.
                    if(FaceSwap.getInstance().showZoomTutorial){
                        FaceSwap.getInstance().showZoomTutorial=false;
                        ((ImageView)((SelectFacesActivity) context).findViewById(R.id.tutorial)).setImageResource(getResources().getIdentifier("tutorial_faces2", "drawable", context.getPackageName()));
                        ((ImageView)((SelectFacesActivity) context).findViewById(R.id.tutorial)).setVisibility(VISIBLE);
                        ((SelectFacesActivity) context).findViewById(R.id.tutorial).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                view.setVisibility(GONE);
                            }
                        });
                    }
                } else {
                    doubleTapX = 0;
                    doubleTapY = 0;
                    scaleByDoubleTap = 1;
                }

            }
            // With no selection, the stored centre and factor are sent unchanged while isZoomed
            // still flips.
            isZoomed = !isZoomed;
            listener.onDoubleTap(doubleTapX, doubleTapY, scaleByDoubleTap);
        } else if (isZoomed) {
            isZoomed = !isZoomed;
            listener.onDoubleTap(doubleTapX, doubleTapY, scaleByDoubleTap);
        }
    }

    /**
     * Ids are pre-incremented, so the first is 1. The Img is loaded right after being added, and
     * load(Resources) places it over the face.
     */
    public void addImage(int imageResurceId, float myScale, Face face) {

        int n = ++nextImageID;
        images.add(new Img(n, "", imageResurceId, context.getResources(), face, myScale));
        images.get(images.size() - 1).load(context.getResources());


        invalidate();
    }

    /**
     * A null bitmap is ignored and no id is used up.
     */
    public void addImage(Bitmap bitmap, Object characteristic) {
        if (bitmap != null) {
            int n = ++nextImageID;
            images.add(new Img(n, bitmap, 0, context.getResources(), characteristic));
            images.get(images.size() - 1).load(bitmap);

            invalidate();
        }
    }
    /**
     * Photo images have no face and a myScale of 1, and go through load(String), which does not
     * read the face.
     */
    public void addImage(String photoPath, Object characteristic) {
        int n = ++nextImageID;
        images.add(new Img(n, photoPath, -1, context.getResources(), null, 1));
        images.get(images.size() - 1).characteristic = characteristic;
        images.get(images.size() - 1).load(photoPath);

        invalidate();
    }

    /**
     * Like removeLastImage but without a redraw.
     */
    public void removeSelected() {
        if (images.size() > 0) {
            images.get(images.size() - 1).unload();
            images.remove(images.size() - 1);
        }
    }

    /**
     * Builds a view-sized mask holding the radial drawable over the marker, in a rectangle 87% of
     * the marker's half-size around its last centre, turned by lastAngle about the centre of the
     * accepted bounds. Example: a 100-pixel drawable at lastScaleX 2 spans 87 pixels each side of
     * lastX. The bitmap is also kept in myBitmap, replaced on each call.
     */
    public Bitmap getBitmapMaskForImg(int imgPosition) {
        myBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        canvas = new Canvas(myBitmap);
        Img image = images.get(imgPosition);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);

        float minX = (image.lastX - ((image.width / 2 * image.lastScaleX) * 0.87f));
        float minY = (image.lastY - ((image.height / 2 * image.lastScaleY) * 0.87f));
        float maxX = (image.lastX + ((image.width / 2 * image.lastScaleX) * 0.87f));
        float maxY = (image.lastY + ((image.height / 2 * image.lastScaleY) * 0.87f));


        RectF rectF = new RectF(minX, minY, maxX, maxY);

        float cx = (image.maxX + image.minX) / 2;
        float cy = (image.maxY + image.minY) / 2;

        canvas.translate(cx, cy);
        // Converts lastAngle from radians to degrees.
        canvas.rotate(image.lastAngle * 180 / 3.14159265359f);
        canvas.translate(-cx, -cy);

        Bitmap faceOval = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("radial", "drawable", getContext().getPackageName()));
        canvas.drawBitmap(faceOval, null, rectF, paint);

        return myBitmap;
    }
    /**
     * Same mask as getBitmapMaskForImg, except that drawing is skipped when the radial drawable
     * does not decode, leaving a fully transparent bitmap.
     */
    public Bitmap getBitmapMaskForImg2(int imgPosition) {
        myBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        canvas = new Canvas(myBitmap);
        Img image = images.get(imgPosition);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);

        float minX = (image.lastX - ((image.width / 2 * image.lastScaleX) * 0.87f));
        float minY = (image.lastY - ((image.height / 2 * image.lastScaleY) * 0.87f));
        float maxX = (image.lastX + ((image.width / 2 * image.lastScaleX) * 0.87f));
        float maxY = (image.lastY + ((image.height / 2 * image.lastScaleY) * 0.87f));


        RectF rectF = new RectF(minX, minY, maxX, maxY);

        float cx = (image.maxX + image.minX) / 2;
        float cy = (image.maxY + image.minY) / 2;

        canvas.translate(cx, cy);
        canvas.rotate(image.lastAngle * 180 / 3.14159265359f);
        canvas.translate(-cx, -cy);

        Bitmap faceOval = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("radial", "drawable", getContext().getPackageName()));
        if(faceOval!=null)
        canvas.drawBitmap(faceOval, null, rectF, paint);

        return myBitmap;
    }

    /**
     * Cuts the face region out of originalBitmap, addressing its pixels with the marker's view
     * coordinates, straightens it by -lastAngle, then trims it to the border that
     * FaceSwap.getMaskBorder reports. originalBitmap is recycled here, so the caller must not use
     * it afterwards.
     */
    public Bitmap cropOnlyFace(Bitmap originalBitmap, int imgPosition) {
        Img image = images.get(imgPosition);
        Matrix matrix =new Matrix();
        matrix.postRotate(-image.lastAngle*180/3.14159265359f);

        // The crop is a square whose half-side is the larger of the two 87% half-extents. Example:
        // lastX 500, lastY 600 and a 100 by 100 drawable at scales 2 and 1.5 give half-extents 87
        // and 65.25, so the square spans 413..587 by 513..687, 174 pixels a side.
        float minX = image.lastX - Math.max((image.width / 2 * image.lastScaleX) * 0.87f, (image.height / 2 * image.lastScaleY) * 0.87f);
        float minY = image.lastY - Math.max((image.width / 2 * image.lastScaleX) * 0.87f, (image.height / 2 * image.lastScaleY) * 0.87f);
        float maxX = image.lastX + Math.max((image.width / 2 * image.lastScaleX) * 0.87f, (image.height / 2 * image.lastScaleY) * 0.87f);
        float maxY = image.lastY + Math.max((image.width / 2 * image.lastScaleX) * 0.87f, (image.height / 2 * image.lastScaleY) * 0.87f);

       // Clips the left and top at 0 and the right and bottom at the bitmap's size; when the
       // resulting region is empty or too large, the crop is skipped.
       float w = maxX > originalBitmap.getWidth() ? originalBitmap.getWidth() - (minX > 0 ? minX : 0) : maxX - (minX > 0 ? minX : 0);
       float h = maxY > originalBitmap.getHeight() ? originalBitmap.getHeight() - (minY > 0 ? minY : 0) : maxY - (minY > 0 ? minY : 0);
        int x = (int) (minX > 0 ? minX : 0);
        int y = (int) (minY > 0 ? minY : 0);




        if ((x + w) <= originalBitmap.getWidth() && (y + h) <= originalBitmap.getHeight() && w>0 && h > 0) {
            cropedBitmap = Bitmap.createBitmap(originalBitmap, x, y, (int) w, (int) h);
        }
        if (image.lastAngle != 0) {
            try {
                if (cropedBitmap.getWidth() > 0 && cropedBitmap.getHeight() > 0) {
                    // Rotating through the matrix with filtering yields a bitmap large enough for
                    // the turned square, so it can be bigger than the crop.
                    rotatedBitmap = Bitmap.createBitmap(cropedBitmap, 0, 0, cropedBitmap.getWidth(),
                            cropedBitmap.getHeight(), matrix, true);
                } else {
                    if (cropedBitmap != null)
                        rotatedBitmap = cropedBitmap.copy(cropedBitmap.getConfig(), true);
                }
            } catch (Exception e) {
                if (cropedBitmap != null)
                    rotatedBitmap = cropedBitmap.copy(cropedBitmap.getConfig(), true);
            }
        } else {
            if (cropedBitmap != null)
                rotatedBitmap = cropedBitmap.copy(cropedBitmap.getConfig(), true);
        }

        // Runs before leftTopRightBottom is read below, since the trim uses the values it leaves
        // on the FaceSwap singleton.
        FaceSwap.getInstance().getMaskBorder(rotatedBitmap);
        if ((cropedBitmap != null)) {
            cropedBitmap.recycle();
            cropedBitmap = null;
        }

        if (originalBitmap != null)
            originalBitmap.recycle();

        if (rotatedBitmap != null) {
            int left = FaceSwap.getInstance().leftTopRightBottom[0];
            int top = FaceSwap.getInstance().leftTopRightBottom[1];
            // The array is read as left, top, right, bottom, and a right or bottom past the edge
            // is cut back to the bitmap size; an empty or out-of-range result returns the whole
            // rotated bitmap instead.
            int cropWidth = (FaceSwap.getInstance().leftTopRightBottom[2] > rotatedBitmap.getWidth()) ? rotatedBitmap.getWidth() - FaceSwap.getInstance().leftTopRightBottom[0] : FaceSwap.getInstance().leftTopRightBottom[2] - FaceSwap.getInstance().leftTopRightBottom[0];
            int cropHeight = (FaceSwap.getInstance().leftTopRightBottom[3] > rotatedBitmap.getHeight()) ? rotatedBitmap.getHeight() - FaceSwap.getInstance().leftTopRightBottom[1] : FaceSwap.getInstance().leftTopRightBottom[3] - FaceSwap.getInstance().leftTopRightBottom[1];
            if (top + cropHeight <= rotatedBitmap.getHeight() && left + cropWidth <= rotatedBitmap.getWidth() && cropHeight > 0 && cropWidth > 0) {
                return Bitmap.createBitmap(rotatedBitmap, left, top, cropWidth, cropHeight);
            }
            return rotatedBitmap;
        }else {
            return  null;
        }
    }
    /**
     * Trims originalBitmap to the FaceSwap border first, then draws the trim into a same-sized
     * ARGB_8888 bitmap turned by -lastAngle about its centre, so turned corners fall outside and
     * uncovered areas stay transparent. Unlike cropOnlyFace it does not recycle originalBitmap.
     */
    public Bitmap cropOnlyFace2(Bitmap originalBitmap, int imgPosition) {
        Img image = images.get(imgPosition);
        FaceSwap.getInstance().getMaskBorder(originalBitmap);

        cropedBitmap = Bitmap.createBitmap(originalBitmap, FaceSwap.getInstance().leftTopRightBottom[0], FaceSwap.getInstance().leftTopRightBottom[1]
                , (FaceSwap.getInstance().leftTopRightBottom[2] > originalBitmap.getWidth()) ? originalBitmap.getWidth() - FaceSwap.getInstance().leftTopRightBottom[0] : FaceSwap.getInstance().leftTopRightBottom[2] - FaceSwap.getInstance().leftTopRightBottom[0]
                , (FaceSwap.getInstance().leftTopRightBottom[3] > originalBitmap.getHeight()) ? originalBitmap.getHeight() - FaceSwap.getInstance().leftTopRightBottom[1] : FaceSwap.getInstance().leftTopRightBottom[3] - FaceSwap.getInstance().leftTopRightBottom[1]);

        rotatedBitmap = Bitmap.createBitmap(cropedBitmap.getWidth(), cropedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rotatedBitmap);

        int cx = cropedBitmap.getWidth() / 2;
        int cy = cropedBitmap.getHeight() / 2;

        canvas.rotate(-image.lastAngle * 180 / 3.14159265359f, cx, cy);
        canvas.drawBitmap(cropedBitmap, 0, 0, null);

        return rotatedBitmap;
    }


    /**
     * Callbacks to the host: onSelectImage gets the selected Img's id, or -1 when nothing is
     * selected; onDoubleTap gets the zoom centre and factor, which are (0, 0) and 1 when zooming
     * out.
     */
    public interface OnSelectInterface {
        void onSelectImage(int id);

        void onDoubleTap(float x, float y, float scale);

    }
}
