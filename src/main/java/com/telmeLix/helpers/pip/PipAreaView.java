/*
 * Shows a stack of image layers for a picture-in-picture editor and lets the user pan and zoom
 * them. One instance acts as the blurred background and another as the foreground picture, chosen
 * by backgroundView. Images arrive either through init, whose AsyncTask creates Img entries on the
 * UI thread, decodes them in the background and then may run a GPU filter on the first one, or
 * synchronously through the addImage overloads. Touches go to a MultiTouchController, which calls
 * back getDraggableObjectAtPoint, selectObject, getPositionAndScale and setPositionAndScale, and
 * Img.setPos then clamps each move so the image keeps covering the container. The static
 * lookAtLastValues and last* fields are shared by every instance and every Img, and carry a
 * placement from one load or move into the next.
 */
package com.telmeLix.helpers.pip;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.telmeLix.EditorActivity;
import com.telmeLix.PipEditorActivity;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageBoxBlurFilter;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.GPUImageGLSurfaceView;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.MultiTouchController;
import com.telmeLix.helpers.MultiTouchController.PointInfo;
import com.telmeLix.helpers.MultiTouchController.PositionAndScale;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements the controller's canvas callbacks with Img as the draggable type. List order in
 * images doubles as stacking order, because selecting an Img moves it to the end, while onDraw
 * paints only index 0.
 */
public class PipAreaView extends View implements MultiTouchController.MultiTouchObjectCanvas<PipAreaView.Img> {

    /**
     * Recomputed by setScale on every construction as a tenth of the screen width minus 10 pixels.
     * A screen 1080 px wide gives 1080/10 - 10 = 98, with the integer division done before the
     * float store.
     */
    private static float SCREEN_MARGIN = 100;
    EditorActivity editorActivity;
    private static final float TOUCH_TOLERANCE = 8f;
    /**
     * Selects which EditorActivity selection (PIP_BACKGROUND or PIP_PIP) this view answers to in
     * onTouchEvent. It also decides whether InitTask blurs the first image or applies the shared
     * PiP filter.
     */
    public boolean backgroundView;
    static float imageWidth;
    static float imageHeight;

    /**
     * Decode-size multiplier set by setScale: the display density, raised on large screens. The
     * Img load methods multiply their base pixel sizes by it.
     */
    float scale = 0f;

    /**
     * When true, the next Img.load or reloadImage takes its placement from the last* fields
     * instead of recentering, then clears this flag. It is static, so every view shares it.
     */
    public static boolean lookAtLastValues = false;
    /**
     * Last accepted center, scale and angle, written by the selection methods and by Img.setPos,
     * and read back when setPos rejects a move. They are static, so all instances and images share
     * one copy.
     */
    public static float lastCenterX = 0f;
    public static float lastCenterY = 0f;
    public static float lastScaleX = 1f;
    public static float lastScaleY = 1f;
    public static float lastAngle = 0f;
    /**
     * Static guard for onSizeChanged, so the offscreen bitmap is created only while this is true.
     * It is cleared after the first creation, and nothing in this class sets it back to true.
     */
    public static boolean firstCanvasInit = true;
    /**
     * Static; the selection methods set it and nothingSelected clears it, so it reflects the last
     * selection made on any instance.
     */
    public static boolean isImageSelected = false;

    public ArrayList<Img> images = new ArrayList<Img>();
    /**
     * Bit flags tested against UIMode: bit 1 enables rotation and bit 2 switches from uniform to
     * per-axis scale. trackballClicked cycles UIMode through 0, 1 and 2, so both bits are never
     * set at once.
     */
    private static final int UI_MODE_ROTATE = 1, UI_MODE_ANISOTROPIC_SCALE = 2;
    Context context;

    public int realWidth = 0;
    public int realHeight = 0;
    /**
     * Size of the area the image must cover. setPos, the load fit loops and MINIMUM_SCALE all read
     * these values, so they must be set before images are loaded.
     */
    public float centerContainerWidth;
    public float centerContainerHeight;
    public Paint paint;
    public Img frame;
    public Paint bitmapPaint;
    /**
     * True from InitTask.onPreExecute until onPostExecute or cancellation. While it is set,
     * Img.setPos skips all clamping, and load(Resources) and reloadImage recenter even when
     * lookAtLastValues is set.
     */
    public boolean firstInit = false;
    /**
     * Offscreen ARGB bitmap behind mCanvas, created in onSizeChanged and recycled by
     * clearPiPAreaView.
     */
    private Bitmap bitmap;
    public Canvas mCanvas;

    private MultiTouchController<Img> multiTouchController = new MultiTouchController<Img>(this);
    /**
     * Copy of the latest touch point, kept by selectObject and setPositionAndScale.
     */
    private PointInfo currTouchPoint = new PointInfo();
    private int UIMode = UI_MODE_ROTATE;
    private Paint linePaintTouchPointCircle = new Paint();

    /**
     * Id of the selected Img, or -1 for none. removeSelected and getSelectedImage look the image
     * up by this id.
     */
    int currentImageId = -1;
    /**
     * Counter for Img ids. It is pre-incremented before each add, so ids are unique and start at 1
     * or higher.
     */
    int nextImageID = 0;
    OnSelectInterface listener;


    /**
     * The other two constructors chain into this one, so setScale runs on every construction path.
     * The two-argument constructor then calls setScale a second time.
     */
    public PipAreaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setScale();
        frame = null;
    }

    public void setEditorActivity(EditorActivity editorActivity1) {
        editorActivity = editorActivity1;
    }

    public PipAreaView(Context context) {
        this(context, null);
        this.context = context;
        frame = null;
    }

    public void setListener(OnSelectInterface listener) {
        this.listener = listener;
    }

    /**
     * Derives scale from the display. The diagonal in inches is the square root of the summed
     * squares of pixels/dpi, and the density is doubled above 9 inches or multiplied by 1.5 above
     * 6. For example, 1080x1920 at 320 dpi (density 2.0) gives 3.375 by 6 inches, a diagonal of
     * about 6.9, so scale becomes 3.0.
     */
    public void setScale() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float widthInches = (float) metrics.widthPixels / metrics.densityDpi;
        float heightInches = (float) metrics.heightPixels / metrics.densityDpi;
        double diagonalInches = Math.sqrt((widthInches * widthInches) + (heightInches * heightInches));
        scale = metrics.density;

        if (diagonalInches > 9) {
            scale = scale * 2;
        } else if (diagonalInches > 6) {
            scale = (float) (scale * 1.5);
        }
        // The integer division happens before the subtraction, so a width of 1085 still yields 98.
        SCREEN_MARGIN = metrics.widthPixels / 10 - 10;

    }

    public PipAreaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        setScale();
        frame = null;
    }

    /**
     * Frees every Img's bitmaps first, so dropping the list does not leave native bitmap memory
     * waiting for collection. It then recycles the offscreen bitmap and empties the list.
     */
    public void clearPiPAreaView() {
        unloadImages();
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        images.clear();
    }

    public void setCenterContainerWidth(float centerContainerWidth) {
        this.centerContainerWidth = centerContainerWidth;
    }

    public void setCenterContainerHeight(float centerContainerHeight) {
        this.centerContainerHeight = centerContainerHeight;
    }

    /**
     * Starts an InitTask for the given paths. On Honeycomb and later the task goes to the thread
     * pool executor, so it does not queue behind other AsyncTasks on the default serial executor;
     * older versions call execute directly.
     */
    public void init(  ArrayList<String> imagesPath, int[] rez) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new InitTask(  imagesPath, rez).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
        } else {
            new InitTask(  imagesPath, rez).execute((Boolean[]) null);
        }

    }

    /**
     * Loader in three phases. onPreExecute adds one Img per path on the UI thread, doInBackground
     * decodes every Img in the list, and onPostExecute filters the first image and closes the
     * firstInit window.
     */
    public class InitTask extends AsyncTask<Boolean, Void, Boolean> {
        ArrayList<String> imagesPath;
        int[] rez;

        public InitTask(  ArrayList<String> imagesPath, int[] rez) {
            super();
            this.imagesPath = imagesPath;
            this.rez = rez;

        }

        /**
         * Calls load(Resources) on every Img, not just the new ones. Because load does its work
         * only while firstLoad is true, images already loaded are left as they are. Decoding here
         * keeps it off the UI thread.
         */
        protected Boolean doInBackground(Boolean... arg) {
            Resources res = context.getResources();

            int size = images.size();
            ArrayList<Bitmap> bitmapToUnloadInThread = new ArrayList<Bitmap>();
            for (int i = 0; i < size; i++) {
                images.get(i).load(res);
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            Resources res = context.getResources();

            // nextImageID is bumped once before the loop and once after each add. With the counter
            // at 0 and two paths, the images get ids 1 and 2 and the counter ends at 3.
            if (imagesPath != null) {
                nextImageID++;
                for (int i = 0; i < imagesPath.size(); i++) {
                    // Each Img gets resId -1, so load(Resources) takes the path branch. The path
                    // is also stored as the image's characteristic.
                    images.add(new Img(nextImageID, imagesPath.get(i), -1, res, 1, imagesPath.get(i)));
                    nextImageID++;
                }
                bitmapPaint = new Paint(Paint.DITHER_FLAG);

            }

            // Set before doInBackground runs, so setPos called from load skips its clamping, and
            // load recenters instead of reusing last values.
            firstInit = true;
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Runs on the UI thread after all decoding. It hides the progress bar of the
            // EditorActivity given to setEditorActivity, which must therefore be set before the
            // task finishes.
            invalidate();
            editorActivity.progressBar.setVisibility(View.GONE);
            editorActivity.progressBar.clearAnimation();
            // Background view: blurs a mutable copy of image 0 with a box blur and makes the
            // result the displayed bitmap. The copy comes from its nativeBitmap if present,
            // otherwise from its current bitmap.
            if (backgroundView) {
                Bitmap workingBitmap;
                if (images != null && images.size() > 0) {
                    Img imgObject = images.get(0);
                    if (imgObject != null && imgObject.b != null) {
                        if (imgObject.nativeBitmap == null) {
                            if (imgObject.b != null) {
                                workingBitmap = imgObject.b.copy(imgObject.b.getConfig(), true);
                            } else {
                                workingBitmap = null;
                            }
                        } else {
                            workingBitmap = imgObject.nativeBitmap.copy(imgObject.nativeBitmap.getConfig(), true);
                        }
                        String imagePathLocal = imgObject.path;
                        // Leaves the flag set, so the next load or reloadImage reuses the last
                        // saved placement rather than recentering.
                        lookAtLastValues =true;
                        GPUImage gpuImage;
                        gpuImage = new GPUImage(context);
                        gpuImage.setGLSurfaceView(new GPUImageGLSurfaceView(context));
                        gpuImage.setImage(workingBitmap);
                        gpuImage.setFilter(new GPUImageBoxBlurFilter());
                        imgObject.b = gpuImage.getBitmapWithFilterApplied();
                        // Here nativeBitmap becomes a copy of the blurred result, so later copies
                        // taken from nativeBitmap start from the blurred image.
                        imgObject.nativeBitmap = imgObject.b.copy(imgObject.b.getConfig(), true);
                        imgObject.drawable = new BitmapDrawable(getResources(), imgObject.b);
                        imgObject.filterPosition = 2;
                        PipAreaView.this.invalidate();
                        if (workingBitmap != null) {
                            // The input copy is recycled once the filtered bitmap has been taken.
                            workingBitmap.recycle();
                        }
                    }
                }
            }else{

                // Foreground view: this applies only when a shared PiP filter is set and image 0
                // has resource type 1.
                if (PipEditorActivity.pip_filter != null && images != null && images.size() > 0) {
                    Img imgObject = images.get(0);
                    if ( imgObject.resourceType == 1) {
                        Bitmap workingBitmap = null;
                        // On the first filtering, nativeBitmap is filled with an unfiltered copy
                        // so later filter changes can start again from the original. After that,
                        // the working copy is taken from nativeBitmap rather than from the already
                        // filtered b.
                        if (imgObject.nativeBitmap == null) {
                            // give the loader a moment if the bitmap is not ready yet
                            if (imgObject.b == null) {
                                try {
                                    Thread.sleep(1000L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (imgObject.b != null) {
                                workingBitmap = imgObject.b.copy(imgObject.b.getConfig(), true);
                                imgObject.nativeBitmap = imgObject.b.copy(imgObject.b.getConfig(), true);
                            }
                        } else {
                            workingBitmap = imgObject.nativeBitmap.copy(imgObject.nativeBitmap.getConfig(), true);
                        }

                        lookAtLastValues =true;

                        // If the bitmap is still null after the wait, no filter is applied and the
                        // image keeps its current state.
                        if (workingBitmap != null) {
                            GPUImage gpuImage;
                            gpuImage = new GPUImage(context);
                            gpuImage.setGLSurfaceView(new GPUImageGLSurfaceView(context));
                            gpuImage.setImage(workingBitmap);
                            gpuImage.setFilter(PipEditorActivity.pip_filter);
                            imgObject.b = gpuImage.getBitmapWithFilterApplied();
                            imgObject.drawable = new BitmapDrawable(getResources(), imgObject.b);
                            imgObject.filterPosition = PipEditorActivity.pipFilterPosition;

                            PipAreaView.this.invalidate();
                            workingBitmap.recycle();
                        }
                    }
                }
            }

            // Ends the setup window, so later setPos calls clamp normally.
            firstInit = false;

        }

        @Override
        protected void onCancelled() {
            // Clears the flag on cancellation too; otherwise setPos would keep skipping its
            // clamping.
            firstInit = false;
        }


    }


    public void loadImages(int[] rez) {
    }

    public int getNumOfImages() {
        return images.size();
    }

    public boolean noImages() {
        if (images.size() == 0) return true;
        else return false;
    }

    public Img getImage(int pos) {
        return images.get(pos);
    }

    /**
     * Swaps a new Img in at pos and returns the old one without unloading it, so the caller is
     * left holding its bitmaps.
     */
    public Img changeImageAt(int pos, Img img) {
        Img i = images.get(pos);
        images.set(pos, img);
        return i;
    }

    public void unloadImages() {
        int size = images.size();
        for (int i = 0; i < size; i++) {
            images.get(i).unload();
        }
    }

    /**
     * Draws only the first Img; the other entries in images are kept but never painted here.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (images.size() == 0) return;
        Img object = images.get(0);
        if (object != null) {
            object.draw(canvas);
        }

    }

    /**
     * Cycles UIMode 1 → 2 → 0 → 1. Mode 0 is uniform scale without rotation, 1 adds rotation, and
     * 2 is per-axis scale without rotation. Img.setPos resets the angle to 0 in every mode.
     */
    public void trackballClicked() {
        UIMode = (UIMode + 1) % 3;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (backgroundView) {
            if ((EditorActivity.WHAT_IS_SELECTED == TelmeLix.PIP_BACKGROUND) && (EditorActivity.currentMainType == TelmeLix.PIP)) {
                return multiTouchController.onTouchEvent(event);
            } else {
                return false;
            }
        } else {
            if ((EditorActivity.WHAT_IS_SELECTED == TelmeLix.PIP_PIP) && (EditorActivity.currentMainType == TelmeLix.PIP)) {
                return multiTouchController.onTouchEvent(event);
            } else {
                return false;
            }
        }

    }

    /**
     * Creates the bitmap at the view's new size. Later size changes keep that first bitmap,
     * because the static flag is already cleared.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (firstCanvasInit) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(bitmap);
            firstCanvasInit = false;
        }

    }

    @Override
    public Img getDraggableObjectAtPoint(PointInfo pt) {
        int size = images.size();
        float x = pt.getX();
        float y = pt.getY();
        for (int i = size - 1; i >= 0; i--) {

            if (images.get(i).resourceType == 1) {
                Img obj = images.get(i);
                if (obj.containsPoint(x, y))
                    return obj;
            }
        }
        return null;
    }


    /**
     * Counts the entries of one resource type; the direction of the loop does not affect the
     * count.
     */
    public int countImagesByType(int type) {

        int size = images.size();
        int count = 0;
        for (int i = size - 1; i >= 0; i--) {

            if (images.get(i).resourceType == type) count++;
        }
        return count;
    }

    public boolean isImageSelected() {
        return isImageSelected;
    }

    /**
     * Linear search by id. It returns null when nothing is selected, because -1 never matches an
     * id, and ids start at 1.
     */
    public Img getSelectedImage() {
        for (Img image : images) {
            if (image.id == currentImageId)
                return image;
        }

        return null;
    }

    /**
     * Selects the topmost image of a type, as selectObject does but without the touch point or the
     * type-1 extras. It notifies the listener, moves the image to the end, records its path, and
     * copies its placement into the static last* fields so that a rejected move in setPos falls
     * back to it.
     */
    public Img selectLastImageByType(int type) {
        int size = images.size();
        for (int i = size - 1; i >= 0; i--) {
            Img obj = images.get(i);
            if (obj.resourceType == type) {
                currentImageId = obj.id;
                if (listener != null) {
                    listener.onSelectImage(currentImageId);
                }
                // Removing and re-adding moves the object to the end, making it the first hit in
                // hit-testing. If it sat at index 0, a different image becomes the one onDraw
                // paints.
                images.remove(obj);
                images.add(obj);
                if (obj.path != null) {
                    TelmeLix.selectedPath = obj.path;
                }
                lastCenterX = obj.centerX;
                lastCenterY = obj.centerY;
                lastScaleX = obj.scaleX;
                lastScaleY = obj.scaleY;
                lastAngle = obj.angle;
                isImageSelected = true;

                return obj;
            }
        }


        return null;
    }

    @Override
    public void selectObject(Img obj, PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);
        if (obj != null) {
            currentImageId = obj.id;
            if (listener != null) {
                listener.onSelectImage(currentImageId);
            }
            images.remove(obj);
            images.add(obj);
            if (obj.path != null) {
                TelmeLix.selectedPath = obj.path;
            }
            lastCenterX = obj.centerX;
            lastCenterY = obj.centerY;
            lastScaleX = obj.scaleX;
            lastScaleY = obj.scaleY;
            lastAngle = obj.angle;
            isImageSelected = true;
            // For type-1 images the path is set again without the null check, and the editor is
            // allowed to close its text options.
            switch (obj.resourceType) {
                case 1:
                    TelmeLix.selectedPath = obj.path;
                    EditorActivity.permissionToCloseTextOptions = true;
                    break;

            }
        }

        invalidate();
    }


    public Img getLastImage() {
        if (images.size() > 0) {
            return images.get(images.size() - 1);
        } else
            return null;
    }

    public Img getLastImageByType(int byType) {
        int size = images.size();
        for (int i = size - 1; i >= 0; i--) {

            if (images.get(i).resourceType == byType) return images.get(i);
        }
        return null;
    }

    /**
     * Entries of type 4 are removed without unload, so their bitmaps are not recycled here; every
     * other type is freed first.
     */
    public void removeLastImage() {
        if (images.size() > 0) {
            if (images.get(images.size() - 1).resourceType != 4)
                images.get(images.size() - 1).unload();
            images.remove(images.size() - 1);
            invalidate();
        }
    }

    /**
     * Matches by reference, not by id. It removes only the last match and neither redraws nor
     * clears the selection.
     */
    public void removeImage(Img img) {
        int size = images.size();
        for (int i = size - 1; i >= 0; i--) {
            if (images.get(i) == img) {
                images.get(i).unload();
                images.remove(i);
                return;
            }
        }
    }

    public void removeAllImages() {
        unloadImages();
        images.clear();
    }

    /**
     * Removes only the topmost entry of the type. As in removeLastImage, type 4 is not unloaded.
     */
    public void removeLastImageByType(int current_layer_type) {
        int size = images.size();
        for (int i = size - 1; i >= 0; i--) {
            if (images.get(i).resourceType == current_layer_type) {
                if (current_layer_type != 4) {
                    images.get(i).unload();
                }
                images.remove(i);
                invalidate();
                return;
            }
        }
    }

    @Override
    public void getPositionAndScale(Img obj, PositionAndScale objPosAndScaleOut) {
        objPosAndScaleOut.set(obj.centerX, obj.centerY, (UIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
                (obj.scaleX + obj.scaleY) / 2, (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0, obj.scaleX, obj.scaleY,
                (UIMode & UI_MODE_ROTATE) != 0, obj.angle);
    }

    @Override
    public boolean setPositionAndScale(Img drawObj, PositionAndScale newImgPosAndScale, PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);
        boolean ok = drawObj.setPos(newImgPosAndScale);
        if (ok)
            invalidate();
        return ok;
    }


    /**
     * Creates an Img for a drawable resource and loads it synchronously on the calling thread.
     * resId must be positive for load(Resources) to take the resource branch rather than the path
     * branch.
     */
    public void addImage(int resId, int resType, Object characteristic) {
        nextImageID++;
        images.add(new Img(nextImageID, "", resId, context.getResources(), resType, characteristic));
        images.get(images.size() - 1).load(context.getResources());
        invalidate();
    }

    /**
     * Wraps an existing bitmap and uses it as is, so it is recycled if the Img is later unloaded.
     * The method always returns true.
     */
    public boolean addImage(Bitmap bmp, int resType, Object characteristic) {

        nextImageID++;
        images.add(new Img(nextImageID, bmp, 0, context.getResources(), resType, characteristic));
        images.get(images.size() - 1).load(bmp);
        invalidate();
        return true;
    }


    /**
     * Decodes from a path through load(String), whose fit has no extra 0.2 zoom margin.
     */
    public void addImage(String imagePath, int resType, Object characteristic) {
        nextImageID++;

        images.add(new Img(nextImageID, imagePath, -1, context.getResources(), resType, characteristic));
        images.get(images.size() - 1).load(imagePath);
        invalidate();
    }

    /**
     * Unloads and removes the image whose id matches currentImageId, then clears the selection. It
     * does nothing if no id matches.
     */
    public void removeSelected() {
        for (int i = 0; i < images.size(); i++) {
            if (currentImageId == images.get(i).id) {
                images.get(i).unload();
                images.remove(i);
                nothingSelected();
                return;
            }
        }
    }

    @Override
    public void nothingSelected() {

        currentImageId = -1;
        if (listener != null) {
            listener.onSelectImage(-1);
        }
        isImageSelected = false;
        invalidate();
    }

    /**
     * Callback that receives the selected image id, or -1 when the selection is cleared.
     */
    public interface OnSelectInterface {
        public void onSelectImage(int id);
    }

    /**
     * One layer: the decoded bitmap b and its drawable, an optional unfiltered copy in
     * nativeBitmap, and its placement as a center, per-axis scale and angle. The derived bounds
     * minX..maxY are used for drawing and hit-testing. As an inner class it reads the view's
     * container size, scale, UIMode, firstInit and the static last* fields.
     */
    public class Img {

        public Drawable drawable;
        public Object characteristic;
        public Bitmap b;
        /**
         * Unfiltered mutable copy, kept so filters can be reapplied from the source. It stays null
         * until filtering or reloadImage fills it.
         */
        public Bitmap nativeBitmap;
        public String path;
        /**
         * Positive values make load(Resources) decode a drawable resource. Values of -1 or 0 mean
         * the image comes from a path or a bitmap.
         */
        private int resourceId;
        public int resourceType;
        private int id;
        public int width;
        public int height;
        /**
         * Screen size oriented to the current configuration, set by getMetrics.
         */
        public int displayWidth;
        public int displayHeight;

        public boolean flipX;
        public boolean flipY;

        public float centerX;
        /**
         * Bounds of the drawn image, recomputed at the end of every setPos.
         */
        public float minX, maxX;
        public float centerY;
        public float minY, maxY;
        /**
         * angle is in radians and is converted to degrees for Canvas and Matrix; setPos always
         * resets it to 0.
         */
        public float scaleX,scaleY, angle;

        public int filterPosition = -1;
        /**
         * Makes each load overload do its work only once; reloadImage ignores this flag.
         */
        private boolean firstLoad = true;

        public Img(int id, Bitmap bmp, int resId, Resources res, int resType, Object characteristic) {
            this.id = id;
            b = bmp;
            this.resourceId = resId;
            this.resourceType = resType;
            this.characteristic = characteristic;
            flipY = false;
            flipX = false;
            nativeBitmap = null;
            filterPosition = -1;
            getMetrics(res);

        }

        public Img(int id, String path, int resId, Resources res, int resType, Object characteristic) {
            this.id = id;
            this.path = path;
            this.resourceId = resId;
            this.resourceType = resType;
            this.characteristic = characteristic;
            flipY = false;
            flipX = false;
            nativeBitmap = null;
            filterPosition = -1;
            getMetrics(res);

        }

        public boolean isFlipY() {
            return flipY;
        }

        public boolean isFlipX() {
            return flipX;
        }

        /**
         * Orients the raw pixel size to the configuration. In landscape the width is the larger
         * side, otherwise the smaller one, so 1080x1920 gives 1920x1080 in landscape and 1080x1920
         * in portrait.
         */
        private  void getMetrics(Resources res){
            DisplayMetrics metrics = res.getDisplayMetrics();
            displayWidth = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.max(metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels, metrics.heightPixels);
            displayHeight = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.min(metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels, metrics.heightPixels);
        }

        /**
         * First-time decode for images created by InitTask or addImage(int,...). Drawable
         * resources are decoded to fit about 250*scale pixels and path images about 125*scale, so
         * scale 3 gives targets of 750 or 375 px. EXIF rotation is applied when a path is known.
         * The method then computes a cover zoom and places the image.
         */
        public void load(Resources res) {
            if (firstLoad) {
                getMetrics(res);

                if (resourceId > 0) {
                    b = ImageHelper.decodeSampledBitmapFromResource(res,
                            resourceId, (int) (250 * scale + 0.5), (int) (250 * scale + 0.5));
                    if(path != null) {
                        b = ExifUtil.rotateBitmap(getContext(), path, b);
                    }
                } else {

                    // From Android N on, the path is parsed as a Uri and read through the context;
                    // older versions decode the path string directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        b = ImageHelper.decodeSampledBitmapFromResource(Uri.parse(path), getContext(),
                                (int) (125 * scale + 0.5), (int) (125 * scale + 0.5));
                    } else {
                        b = ImageHelper.decodeSampledBitmapFromResource(path,
                                (int) (125 * scale + 0.5), (int) (125 * scale + 0.5));
                    }
                    if(path != null) {
                        b = ExifUtil.rotateBitmap(getContext(), path, b);
                    }
                }


                drawable = new BitmapDrawable(getResources(), b);
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();


                float center_width = (centerContainerWidth) / 2.f;
                float center_height = (centerContainerHeight) / 2;
                Log.e("centriram sliku na : ", String.valueOf(center_width) + ", " + String.valueOf(center_height));

                // grow the scale until the image covers the whole container
                float scaleForZoomIn = 1.0f;
                // The zoom grows in steps of 0.05 from 1.0. For a 1080x1080 container and a
                // 540x720 image, width needs 2.0 and height 1.5, so the loop stops near 2.0 and
                // the margin below makes about 2.2. The size check keeps an empty or failed decode
                // from looping forever.
                while (width > 0 && height > 0 && (centerContainerWidth > (width * scaleForZoomIn)
                        || centerContainerHeight > (height * scaleForZoomIn))) {
                    scaleForZoomIn += 0.05;
                }
                // The extra 0.2 makes the image overhang the container slightly on every side.
                scaleForZoomIn = (float) (scaleForZoomIn + 0.2);

                firstLoad = false;
                // While InitTask's window is open, the image is centered at the fit zoom even if
                // last values were requested, and the flag is consumed. Outside that window, last
                // values are reused, including the angle. Otherwise the image is centered.
                if (firstInit && lookAtLastValues) {
                    setPos(center_width,  center_height,scaleForZoomIn, scaleForZoomIn, 0.f);
                    lookAtLastValues = false;
                } else if (lookAtLastValues) {
                    setPos(lastCenterX, lastCenterY, lastScaleX, lastScaleY, lastAngle);
                    lookAtLastValues = false;
                } else {
                    setPos(center_width, center_height, scaleForZoomIn,scaleForZoomIn, 0.f);
                }
            }
        }

        /**
         * Same fitting as load(Resources), but with the given bitmap. Here reusing last values
         * drops the stored angle, and firstInit is not consulted.
         */
        public void load(Bitmap bmp) {
            if (firstLoad) {
                b = bmp;

                drawable = new BitmapDrawable(getResources(), b);
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();

                float center_width = (centerContainerWidth) / 2.f;
                float center_height = (centerContainerHeight) / 2;

                float scale = 1.0f;
                while (centerContainerWidth > (width * scale)
                        || centerContainerHeight > (height * scale)) {
                    scale += 0.05;
                }
                scale = (float) (scale + 0.2);

                firstLoad = false;

                if (lookAtLastValues) {
                    setPos(lastCenterX, lastCenterY, lastScaleX, lastScaleY, 0.f);
                    lookAtLastValues = false;

                } else {
                    setPos(center_width, center_height, scale, scale, 0.f);
                }
            }
        }


        /**
         * Decodes at about 180*scale pixels. Its fit loop adds no 0.2 margin, so the image just
         * covers the container; a 540x720 image in a 1080x1080 container ends near 2.0.
         */
        public void load(String path) {
            if (firstLoad) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    b = ImageHelper.decodeSampledBitmapFromResource(Uri.parse(path), getContext(),
                            (int) (180 * scale + 0.5), (int) (180 * scale + 0.5));
                } else {
                    b = ImageHelper.decodeSampledBitmapFromResource(path,
                            (int) (180 * scale + 0.5), (int) (180 * scale + 0.5));
                }

                if(path != null){
                    b = ExifUtil.rotateBitmap(context, path, b);
                }

                drawable = new BitmapDrawable(getResources(), b);
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();

                float center_width = (centerContainerWidth) / 2.f;
                float center_height = (centerContainerHeight) / 2;

                float scaleX = 1.f;
                while (width > 0 && height > 0 && (centerContainerWidth > (width * scaleX)
                        || centerContainerHeight > (height * scaleX))) {
                    scaleX += 0.05;
                }

                firstLoad = false;

                if (lookAtLastValues) {
                    setPos(lastCenterX, lastCenterY, lastScaleX, lastScaleY, 0.f);
                    lookAtLastValues = false;

                } else {
                    setPos(center_width, center_height, scaleX, scaleX, 0.f);
                }


            }
        }

        /**
         * Replaces the image source in place, whatever firstLoad says. It decodes the new path at
         * about 125*scale, applies EXIF rotation, keeps an unfiltered copy in nativeBitmap, and
         * repositions with the same rules as load(Resources).
         */
        public void reloadImage(String path) {
            this.path = path;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                b = ImageHelper.decodeSampledBitmapFromResource(Uri.parse(path), getContext(),
                        (int) (125 * scale + 0.5), (int) (125 * scale + 0.5));
            } else {
                b = ImageHelper.decodeSampledBitmapFromResource(path,
                        (int) (125 * scale + 0.5), (int) (125 * scale + 0.5));
            }

            if(path != null){
                b = ExifUtil.rotateBitmap(getContext(), path, b);
            }

            // A null decode leaves nativeBitmap null instead of failing on copy.
            nativeBitmap = b == null ? null : b.copy(b.getConfig(), true);

            drawable = new BitmapDrawable(getResources(), b);
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();

            float center_width = (centerContainerWidth) / 2.f;
            float center_height = (centerContainerHeight) / 2;

            Log.e("centriram sliku na : ", String.valueOf(center_width) + ", " + String.valueOf(center_height));

            float scale = 1.0f;
            while (width > 0 && height > 0 && (centerContainerWidth > (width * scale)
                    || centerContainerHeight > (height * scale))) {
                scale += 0.05;
            }
            scale = (float) (scale + 0.2);
            if (firstInit && lookAtLastValues) {

                setPos(center_width, center_height, scale, scale, 0.f);
                lookAtLastValues = false;

            } else if (lookAtLastValues) {
                setPos(lastCenterX, lastCenterY, lastScaleX, lastScaleY, lastAngle);
                lookAtLastValues = false;
            } else {
                setPos(center_width, center_height, scale, scale, 0.f);
            }
        }

        /**
         * Recycles both bitmaps and drops the drawable, after which draw only logs. Once the image
         * has loaded, load will not decode again, because firstLoad stays false.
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
            characteristic = null;
        }

        /**
         * Adapts the controller's state: in per-axis mode the separate scales are used, otherwise
         * the uniform scale goes to both axes.
         */
        public boolean setPos(PositionAndScale newImgPosAndScale) {
            return setPos(newImgPosAndScale.getXOff(), newImgPosAndScale.getYOff(),
                    (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale.getScaleX() : newImgPosAndScale.getScale(),
                    (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale.getScaleY() : newImgPosAndScale.getScale(),
                    newImgPosAndScale.getAngle()
            );

        }

        /**
         * Applies a requested placement while keeping the image over the whole container.
         * MINIMUM_SCALE is the smallest scale that covers it on both axes, and 5 is the upper cap.
         * Outside the firstInit window, a move that leaves a gap on an axis snaps that edge back
         * to the container edge, and an out-of-range scale keeps the last accepted scale. The
         * angle always ends at 0, and the method returns true in every case.
         */
        public boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {
            float halfScreenWidth;
            float halfScreenHeight;
            // width/2 is integer division, so an odd width loses half a pixel before scaling.
            float imgHalfWidth = (width / 2) * scaleX;
            float imgHalfHeight = (height / 2) * scaleY;


            float top = centerY - imgHalfHeight;
            float right = centerX + imgHalfWidth;
            float bottom = centerY + imgHalfHeight;
            float left = centerX - imgHalfWidth;


            // A 1080x1920 container and a 540x720 image give max(2.0, 2.667) = 2.667. A zero width
            // or height makes this infinite.
            float MINIMUM_SCALE = Math.max(centerContainerWidth / width,
                    centerContainerHeight / height);
            // Horizontal clamp. Because && binds tighter than ||, every term carries !firstInit,
            // so the whole test is false during setup.
            if ((left > 0 || right < centerContainerWidth) && !firstInit || (scaleX > 5f&&!firstInit) || (scaleY > 5f&&!firstInit) || (scaleX < MINIMUM_SCALE && !firstInit)
                    || (scaleY < MINIMUM_SCALE && !firstInit)) {
                lastScaleX = MINIMUM_SCALE > lastScaleX ? MINIMUM_SCALE : lastScaleX;

                // Half width after clamping: half the container if the requested image is narrower
                // than it, otherwise half the image at the current, not the requested, scaleX.
                // With a container 1000 wide, width 500, current scaleX 2 and a request of centerX
                // 600 at scale 2, left = 600 - 500 = 100 > 0, so centerX snaps to 500 and the left
                // edge lands on 0.
                if (imgHalfWidth < centerContainerWidth / 2) {
                    halfScreenWidth = centerContainerWidth / 2;
                } else {
                    halfScreenWidth = (width / 2) * this.scaleX;
                }
                imgHalfWidth = halfScreenWidth;

                if (left > 0) {
                    lastCenterX = this.centerX = halfScreenWidth;
                } else if (right < centerContainerWidth) {
                    lastCenterX = this.centerX = centerContainerWidth - halfScreenWidth;
                } else {
                    // No gap on this axis, so only the scale was out of range: the last accepted
                    // center is kept.
                    this.centerX = lastCenterX;
                }
                imgHalfHeight = (height / 2) * this.scaleY;
            } else {
                // Accepted horizontally, though the scale may still be rejected below.
                lastCenterX = centerX;
            }

            // Vertical clamp, following the same rules as the horizontal one.
            if ((top > 0 || bottom < centerContainerHeight) && !firstInit || (scaleX > 5f&&!firstInit) || (scaleY > 5f&&!firstInit) || (scaleX < MINIMUM_SCALE && !firstInit)
                    || (scaleY < MINIMUM_SCALE && !firstInit)) {

                lastScaleY = MINIMUM_SCALE > lastScaleY ? MINIMUM_SCALE : lastScaleY;

                if (imgHalfHeight < centerContainerHeight / 2) {
                    halfScreenHeight = centerContainerHeight / 2;
                } else {
                    halfScreenHeight = (height / 2) * this.scaleY;
                }
                imgHalfHeight = halfScreenHeight;

                if (top > 0) {
                    lastCenterY = this.centerY = halfScreenHeight;
                } else if (bottom < centerContainerHeight) {
                    lastCenterY = this.centerY = centerContainerHeight - halfScreenHeight;
                } else {
                    this.centerY = lastCenterY;
                }
                imgHalfWidth = (width / 2) * this.scaleX;
            } else {
                lastCenterY = centerY;
            }
            // Scale check. Outside [MINIMUM_SCALE, 5] the last scales are kept, raised to at least
            // the minimum, together with the centers from the clamp steps; otherwise the requested
            // scales become the last accepted ones.
            if ((scaleX > 5f && !firstInit) || (scaleY > 5f && !firstInit) || (scaleX < MINIMUM_SCALE && !firstInit)
                    || (scaleY < MINIMUM_SCALE && !firstInit)) {
                lastScaleX = MINIMUM_SCALE > lastScaleX ? MINIMUM_SCALE : lastScaleX;
                lastScaleY = MINIMUM_SCALE > lastScaleY ? MINIMUM_SCALE : lastScaleY;
                this.centerX = lastCenterX;
                this.centerY = lastCenterY;
                this.scaleX = lastScaleX;
                this.scaleY = lastScaleY;
                this.angle = lastAngle;
            } else {
                lastScaleX = scaleX;
                lastScaleY = scaleY;
            }

            // The final values always come from the last* fields, with scale capped at 5 and
            // rotation discarded, so the static fields and this Img end in step.
            lastAngle = 0.f;
            this.centerX = lastCenterX;
            this.centerY = lastCenterY;
            this.scaleX = lastScaleX > 5f ? 5f : lastScaleX;
            this.scaleY = lastScaleY > 5f ? 5f : lastScaleY;
            this.angle = 0.f;

            // The bounds use the half sizes computed above, which draw and containsPoint read.
            minX = this.centerX - imgHalfWidth;
            minY = this.centerY - imgHalfHeight;
            maxX = this.centerX + imgHalfWidth;
            maxY = this.centerY + imgHalfHeight;

            return true;
        }

        /**
         * Undoes a rotation of rot degrees about the rectangle's center on a copy of the point,
         * then tests the unrotated rectangle. A matrix that cannot be inverted counts as a miss.
         */
        public boolean pointInRotatedRect(float[] p, RectF rc, float rot) {
            float[] pm = Arrays.copyOf(p, 2);
            Matrix m = new Matrix();
            m.setRotate(rot, rc.centerX(), rc.centerY());
            Matrix inverse = new Matrix();
            if (!m.invert(inverse))
                return false;
            inverse.mapPoints(pm);
            return inclusiveContains(rc, pm[0], pm[1]);
        }

        /**
         * Edges count as inside, unlike RectF.contains, which excludes the right and bottom edges.
         */
        public boolean inclusiveContains(RectF c, float x, float y) {
            if (x > c.right)
                return false;
            if (x < c.left)
                return false;
            if (y > c.bottom)
                return false;
            if (y < c.top)
                return false;
            return true;
        }

        /**
         * Converts angle from radians to degrees for Matrix. Because setPos always leaves the
         * angle at 0, this reduces to a plain bounds test.
         */
        public boolean containsPoint(float x, float y) {
            float[] p = {x, y};
            RectF rc = new RectF(minX, minY, maxX, maxY);
            return pointInRotatedRect(p, rc, (float) (180.f * angle / Math.PI));
        }

        /**
         * Sets the drawable bounds to the bounds truncated to integers and rotates the canvas
         * about their center. save and restore keep the transform from leaking into later drawing.
         */
        public void draw(Canvas canvas) {

            if (drawable != null) {
                canvas.save();
                float cX = (maxX + minX) / 2;
                float cY = (maxY + minY) / 2;
                drawable.setBounds((int) minX, (int) minY, (int) maxX, (int) maxY);

                canvas.translate(cX, cY);
                canvas.rotate(180.f * angle / (float) Math.PI);
                canvas.translate(-cX, -cY);
                drawable.draw(canvas);
                canvas.restore();
            } else Log.v("testLog", "drawable null");
        }

        public Drawable getDrawable() {
            return drawable;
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


}
