/*
 * Holds a stack of movable bitmaps (photos, stickers, text, one frame and cursors) and a freehand
 * drawing layer, and renders them in fixed layers. When DRAW_MODE is set, touches build strokes.
 * Otherwise they go to MultiTouchController, which calls back getDraggableObjectAtPoint,
 * selectObject, getPositionAndScale and setPositionAndScale to pick, raise and move an Img.
 * Img.setPos checks each new placement against the container margins and scale limits, then
 * records it in the shared static last* fields. Later loads and rejected moves read those fields
 * back. InitTask adds photo entries on the UI thread, decodes them on a worker thread and selects
 * the newest photo when done. Strokes are kept as matching path and paint lists, with undo and
 * redo lists, and are replayed onto an offscreen bitmap created in onSizeChanged.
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
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.telmeLix.BlenderEditorActivity;
import com.telmeLix.CollageEditorActivity;
import com.telmeLix.ColorSplashActivity;
import com.telmeLix.EditorActivity;
import com.telmeLix.MirrorEditorActivity;
import com.telmeLix.R;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.Frame;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.MultiTouchController;
import com.telmeLix.helpers.MultiTouchController.MultiTouchObjectCanvas;
import com.telmeLix.helpers.MultiTouchController.PointInfo;
import com.telmeLix.helpers.MultiTouchController.PositionAndScale;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.textHelpers.TextOptions;
import com.telmeLix.models.Constants;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements the controller's canvas callback with Img as the draggable type. Most placement state
 * is static, so it is shared by every instance of this view.
 */
public class WorkAreaView extends View implements MultiTouchObjectCanvas<WorkAreaView.Img> {

    public Paint paint;
    private Bitmap bitmap;
    /**
     * lastX, lastY, lastScaleX, lastScaleY and lastAngle hold the pose of the last accepted setPos
     * or the last selected image. Img.load reads them while lookAtLastValues is set, and setPos
     * restores them when it rejects a move.
     */
    public static float lastX = 0;
    public static float lastY = 0;
    /**
     * Grid cell size computed by InitTask while firstInit is set; Img.load(Resources) fits each
     * photo's scale to this cell.
     */
    static float imageWidth, imageHeight;
    public static float lastScaleX = 1;
    public static float lastScaleY = 1;
    public static float lastAngle = 0;
    /**
     * One-shot flag: the next Img.load places the image at the last* pose instead of the container
     * center, then clears it.
     */
    public static boolean lookAtLastValues = false;
    public static int penultimateImagePosition = -1;
    /**
     * Static, so the offscreen bitmap is made only on the first onSizeChanged while this is true;
     * onSizeChanged clears it.
     */
    public static boolean firstCanvasInit = true;
    /**
     * True from InitTask.onPreExecute (when a grid is given) until the end of doInBackground.
     * While true, loads fit photos to the cell, setPos skips the scale limits, and
     * addImage(String) does not count photos.
     */
    public static boolean firstInit = false;

    /**
     * Recomputed in setScale as widthPixels / 10 - 10 using integer division, e.g. 1080 px wide
     * gives 98 px. setPos rejects a move that pushes the box this far past any container edge.
     */
    private static float SCREEN_MARGIN = 100;

    /**
     * Type codes stored in Img.resourceType. onDraw paints photos, then the frame, then stickers,
     * then text, then one cursor, whatever the list order.
     */
    public static final int TYPE_STICKER = 0;
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_TEXT = 2;
    public static final int TYPE_FRAME = 3;
    public static final int TYPE_CURSOR = 4;

    /**
     * Static switch set by setDraw and setErase. While true, touches feed the stroke handlers and
     * getDraggableObjectAtPoint returns null, so nothing is dragged.
     */
    public static boolean DRAW_MODE = false;
    public static boolean isImageSelected;
    /**
     * Set by undo and redo so the next onDraw replays every stored path into the freshly created
     * offscreen bitmap.
     */
    boolean drawAll;

    /**
     * Receives currentImageId on every selection and from nothingSelected.
     */
    static public interface OnSelectInterface{
        public void onSelectImage(int id);
    }

    /**
     * Optional; each call site checks it for null.
     */
    OnSelectInterface listener;
    public void setListener(OnSelectInterface s){
        listener = s;
    }

    /**
     * Scratch bitmap for makeBitmapByText. Images receive copies of it, and it is recycled and
     * nulled before that method returns.
     */
    Bitmap bmpForText;

    /**
     * List order is z-order within each type pass, and selecting an image moves it to the end.
     * clearWorkArea sets this to null, which is why many methods check it first.
     */
    public ArrayList<Img> images = new ArrayList<>();
    public Img frame;

    /**
     * Incremented before each new Img is built, so ids rise and are not reused within one view.
     */
    int nextImageID = 0;
    /**
     * Id of the selected Img, matched by getSelectedImage and removeSelected. It starts at -1,
     * which no Img receives.
     */
    int currentImageId = -1;
    public float centerContainerWidth, centerContainerHeight;

    private MultiTouchController<Img> multiTouchController = new MultiTouchController<>(this);

    /**
     * Last touch point handed over by the controller in selectObject and setPositionAndScale.
     */
    private PointInfo currTouchPoint = new PointInfo();

    /**
     * Bit flags: bit 1 enables rotation, bit 2 separate x and y scaling. UIMode takes the values
     * 0, 1 and 2 through trackballClicked.
     */
    private static final int UI_MODE_ROTATE = 1;
    private static final int UI_MODE_ANISOTROPIC_SCALE = 2;
    private int UIMode = UI_MODE_ROTATE;

    private Paint linePaintTouchPointCircle = new Paint();

    Context context;
    public static boolean isFirstText = true;
    /**
     * Density factor from setScale, used to size the decode targets in Img.load. Note that
     * load(Resources) and load(String) declare a local named scale after the decode calls.
     */
    float scale = 0;
    /**
     * Pixel size of the current frame, set by addFrame. While realWidth is 0, a frame's setPos
     * uses the container's size instead.
     */
    public int realWidth = 0;
    public int realHeight = 0;
    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public Img getImage(int psn){
        return images.get(psn);
    }

    /**
     * Swaps in the new entry without unloading the old one, so the caller receives the old Img and
     * its bitmaps.
     */
    public Img changeImageAt(int psn, Img imgNew) {
        Img imgOld = images.get(psn);
        images.set(psn,imgNew);
        return imgOld;
    }

    //--------------Drawing--------------------
    public Canvas mCanvas;
    /**
     * Stroke in progress. touch_up moves it into paths and replaces it, so the stored path is
     * never reset by the next touch_start.
     */
    public Path path;
    public Paint bitmapPaint;
    /**
     * paths and paints are parallel: paints.get(i) is the paint for paths.get(i). Undo and redo
     * always move one pair together between these lists and the undone lists.
     */
    public ArrayList<Path> paths;
    public ArrayList<Path> undonePaths;
    public ArrayList<Paint> paints;
    public ArrayList<Paint> undonePaints;
    /**
     * A drawing stroke gains a segment only once the finger moves this many pixels on either axis;
     * the eraser uses 2 instead.
     */
    private static final float TOUCH_TOLERANCE = 8;
    /**
     * Last accepted touch point, used as the control point of the next quadratic segment.
     */
    public float mX, mY;
    public boolean eraser;
    /**
     * Set on finger lift so onDraw commits the newest stored path into the offscreen bitmap;
     * cleared by touch_start.
     */
    public boolean touchUp;
    //---------------------------------

    public WorkAreaView(Context context, AttributeSet attrs, int defStyle) {
        // The other constructors chain here, so every path runs setScale and creates the path,
        // paint and stroke lists. The callers then replace the lists with fresh empty ones.
        super(context, attrs, defStyle);
        this.context = context;
        setScale();
        frame = null;
        path = new Path();
        paint = new Paint();
        paths = new ArrayList<>();
        undonePaths = new ArrayList<>();
        paints = new ArrayList<>();
        undonePaints = new ArrayList<>();
    }

    /**
     * Chains through the two-argument constructor, which creates path and paint; this one only
     * re-creates the empty lists.
     */
    public WorkAreaView(Context context) {
        this(context,null);
        this.context = context;
        frame = null;
        paths = new ArrayList<>();
        undonePaths = new ArrayList<>();
        paints = new ArrayList<>();
        undonePaints = new ArrayList<>();
    }

    public WorkAreaView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
        this.context = context;
        setScale();
        frame = null;
        path = new Path();
        paint = new Paint();
        paths = new ArrayList<>();
        undonePaths = new ArrayList<>();
        paints = new ArrayList<>();
        undonePaints = new ArrayList<>();

    }

    /**
     * Must be set before touches, drawing, selection or InitTask completion, since all of them
     * dereference editorActivity.
     */
    public void setEditorActivity(EditorActivity e){this.editorActivity = e;}
    EditorActivity editorActivity;

    /**
     * Derives the screen diagonal in inches from pixels and densityDpi. For example, 1080x1920 at
     * 480 dpi gives 2203 / 480 ≈ 4.6 inches, so scale stays at the density of 3.0. 1600x2560 at
     * 320 dpi gives ≈ 9.4 inches, so density 2.0 is doubled to 4.0.
     */
    public void setScale() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double screenDiagonal = Math.sqrt((dm.widthPixels * dm.widthPixels) + (dm.heightPixels * dm.heightPixels));
        double diagonal = (screenDiagonal / ((float) dm.densityDpi));

        scale = dm.density;

        if(diagonal > 9){
            scale = scale * 2;
        }
        else if(diagonal > 6){
            scale = (float) (scale * 1.5);
        }

        // widthPixels / 10 is integer division before the subtraction.
        SCREEN_MARGIN  = dm.widthPixels / 10;
        SCREEN_MARGIN -= 10;
    }

    /**
     * Recycles every image bitmap and the offscreen bitmap, empties the stroke and undo lists,
     * then drops the image list itself. After this, only methods that check images for null can be
     * called.
     */
    public void clearWorkArea(){
        unloadImages();
        if(bitmap!=null){
            bitmap.recycle();
            bitmap = null;
        }
        if(path!=null){
            paths.clear();
        }
        if(paints!=null){
            paints.clear();
        }
        if(undonePaths!=null){
            undonePaths.clear();
        }
        if(undonePaints!=null){
            undonePaints.clear();
        }
        if (images!=null){
            images.clear();
        }
        // Leaves images null, which onDraw and the selection helpers treat as an empty work area.
        images = null;
    }

    public void setCenterContainerWidth(float centerContainerWidth) {
        this.centerContainerWidth = centerContainerWidth;
    }

    public void setCenterContainerHeight(float centerContainerHeight) {
        this.centerContainerHeight = centerContainerHeight;
    }

    /**
     * rez holds the grid's column and row counts. onPreExecute adds entries on the UI thread,
     * doInBackground decodes them on a pool thread, and onPostExecute selects the newest photo and
     * hides the activity's progress bar.
     */
    public class InitTask extends AsyncTask<Boolean, Void, Boolean> {
        ArrayList<String> imagesPath;
        int[] rez;
        public InitTask(ArrayList<String> imagesPath, int[] rez){
            this.imagesPath = imagesPath;
            this.rez = rez;

        }

        /**
         * Decodes the images added in onPreExecute. With a grid on the first run, each image is
         * placed at its cell center through lastX and lastY; otherwise every entry is loaded at
         * its default position.
         */
        @Override
        protected Boolean doInBackground(Boolean... voids) {
            Resources res = context.getResources();
            // The size is read once, so the loops cover only the entries present when the task
            // starts.
            int size = images.size();
            ArrayList<Pair<Integer, Integer>> points = new ArrayList<>();
            // Cell centers are listed column by column. For example, a 900x600 container with rez
            // {3, 2} gives 300x300 cells and centers (150,150), (150,450), (450,150) and so on. A
            // zero count means a single cell spanning that whole side.
            if(firstInit && rez != null){
                imageWidth = rez[0] > 0 ? (centerContainerWidth / rez[0]) : centerContainerWidth;
                imageHeight = rez[1] > 0 ? (centerContainerHeight / rez[1]) : centerContainerHeight;

                for(int i = 0; i < (rez[0] > 0 ? rez[0] : 1); i++){
                    for(int j = 0; j < (rez[1] > 0 ? rez[1] : 1); j++){
                        points.add(new Pair<>((int)(i * imageWidth + imageWidth / 2),(int)(j * imageHeight + imageHeight / 2)));
                    }
                }

                lookAtLastValues = true;
                // Only in free-edit mode are images placed in this branch, and only the first
                // rez[0] * rez[1] of them; other modes load nothing here.
                if(Constants.getInstance(context).isFreeEdit()){
                    for(int i = 0; i < size; i++){
                        if((rez[0] * rez[1]) > i){
                            lookAtLastValues = true;
                            lastX = points.get(i).first;
                            lastY = points.get(i).second;
                            // Reads lastX and lastY just set, and because firstInit is still true,
                            // it uses the cell-fitted scale.
                            images.get(i).load(res);
                        }
                    }
                }
            }
            else {
                // load does work only while an entry's firstLoad is set, so entries loaded earlier
                // are skipped.
                for (int i = 0; i < size; i ++) {
                    images.get(i).load(res);
                }
            }

            // Cleared after loading so later loads and setPos calls follow the normal scale rules.
            firstInit = false;
            return true;
        }

        /**
         * Runs on the UI thread before the worker starts. It appends one Img per path, using the
         * path as both its file path and its characteristic.
         */
        @Override
        protected void onPreExecute() {
            // the list changes here, on the UI thread that draws it
            Resources res = context.getResources();
            if(imagesPath != null){
                nextImageID ++;
                if(rez != null){
                    // A grid is given, so the first loads fit and place photos by cell.
                    firstInit = true;
                }
                for(int i = 0; i < imagesPath.size(); i++){
                    if(Constants.getInstance(context).isBlender())
                    {
                        // In blender mode the final path in the list gets no entry.
                        if(i!=imagesPath.size()-1)//the last image is not added
                            images.add(new Img(nextImageID, imagesPath.get(i), -1, res, 5 , imagesPath.get(i)));
                    }
                    else
                        images.add(new Img(nextImageID, imagesPath.get(i), -1, res, TYPE_PHOTO, imagesPath.get(i)));

                    nextImageID++;
                }
                // Resets the drawing paint and path; bitmapPaint is created only here, and a null
                // paint is accepted by Canvas.drawBitmap.
                paint = new Paint();
                path = new Path();
                bitmapPaint = new Paint(Paint.DITHER_FLAG);
            }
            super.onPreExecute();
        }

        /**
         * Selecting the newest photo moves it to the end of the list and copies its pose into the
         * last* fields.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            if(images != null && images.size() > 0){
                selectLastImageByType(TYPE_PHOTO);
            }
            invalidate();
            editorActivity.progressBar.setVisibility(GONE);
            editorActivity.progressBar.clearAnimation();
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Runs on the thread-pool executor, so it is not queued behind other AsyncTasks on the serial
     * executor.
     */
    public void init(ArrayList<String> imagesPath, int[] rez){
        new InitTask(imagesPath, rez).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[])null);
    }

    public void loadImages(int[] rez){

    }

    public int getNumOfImages(){
        return images.size();
    }
    /**
     * Throws if images has been nulled by clearWorkArea.
     */
    public boolean noImages(){
        return images.size() == 0;
    }

    /**
     * Frees each entry's bitmaps but keeps the entries in the list; their drawables become null,
     * so draw just logs and skips them.
     */
    public void unloadImages() {
        if(images != null){
            int size = images.size();

            for(int i = 0; i < size; i ++){
                images.get(i).unload();
            }
        }
    }

    /**
     * Paints images by type layer, then the drawing layer on top. Replaying into mCanvas requires
     * the offscreen bitmap from onSizeChanged.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        if(images != null){
            int i;
            int size = images.size();
            for(i = 0; i < size; i ++) {
                // Photos go below the frame so it can overlay them; stickers and text are drawn
                // above it.
                if(images.get(i).resourceType == TYPE_PHOTO) {
                    images.get(i).draw(canvas);
                }
            }

            if(frame != null) {
                frame.draw(canvas);
            }

            for(i = 0; i < size; i ++) {
                if(images.get(i).resourceType == TYPE_STICKER) {
                    images.get(i).draw(canvas);
                }
            }

            for(i = 0; i < size; i ++) {
                if(images.get(i).resourceType == TYPE_TEXT) {
                    images.get(i).draw(canvas);
                }
            }

            //cursor has to be drawn last
            for(i = size - 1; i >= 0 ; i --) {
                if (images.get(i).resourceType == TYPE_CURSOR) {
                    images.get(i).draw(canvas);
                    break;
                }
            }
        }

        // After undo or redo, every kept stroke is replayed into the blank offscreen bitmap before
        // it is shown. The flag is cleared, so this happens once.
        if (drawAll) {
            for (int i = 0; i < paths.size(); i++) {
                mCanvas.drawPath(paths.get(i), paints.get(i));
            }
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            drawAll = false;
        } else {

            // Commits the finished stroke into the offscreen bitmap. touchUp stays set until the
            // next touch_start, so the same path is redrawn on later frames.
            if(touchUp && paths.size() > 0) {
                mCanvas.drawPath(paths.get(paths.size() - 1), paints.get(paints.size() - 1));
            }

            if(bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            }

            // Eraser strokes are already cut into the offscreen bitmap as the finger moves, so
            // only drawing strokes are previewed live here.
            if(!eraser) {
                canvas.drawPath(path,paint);
            }
        }

    }

    /**
     * Cycles 0 → 1 → 2 → 0. Mode 0 allows uniform scale only, 1 adds rotation, and 2 scales x and
     * y separately without rotation.
     */
    public void trackballClicked() {
        UIMode = (UIMode + 1) % 3;

        invalidate();
    }

    /**
     * Lets addImage(Bitmap) show its limit toast once, until an add succeeds.
     */
    boolean toast = true;

    /**
     * In draw mode, feeds the first pointer to the stroke handlers. Otherwise, hits on images go
     * straight to the controller, and touches on empty space are filtered by the activity's
     * current option.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();
        if(DRAW_MODE) {
            float x = event.getX(0);
            float y = event.getY(0);

            // getAction is compared unmasked, so secondary-pointer actions match none of these
            // cases.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touch_start(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touch_move(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    touch_up();
                    invalidate();
                    break;
            }
            // The event still reaches the controller, but getDraggableObjectAtPoint returns null
            // in draw mode, so nothing moves.
            return multiTouchController.onTouchEvent(event);
        }
        else {
            // A down event over any non-frame image always starts a drag, bypassing the mode
            // checks below.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (images != null) {
                    // Tests from the end of the list down, so the image drawn highest within its
                    // layer is tested first.
                    for (int i = images.size() - 1; i >= 0; i--) {
                        Img img = images.get(i);
                        if (img.resourceType != TYPE_FRAME && img.containsPoint(eventX, eventY)) {
                            return multiTouchController.onTouchEvent(event);
                        }
                    }
                }
            }
            //currentMainType == selected main option
            if((Constants.getInstance(context).isBlender() && (EditorActivity.currentMainType == TelmeLix.BLENDER))||
                    (Constants.getInstance(context).isMirror() && (EditorActivity.currentMainType == TelmeLix.MIRROR))||
                    (Constants.getInstance(context).isPip() && (EditorActivity.currentMainType == TelmeLix.PIP) &&
                            (EditorActivity.WHAT_IS_SELECTED == TelmeLix.PIP_PIP || EditorActivity.WHAT_IS_SELECTED == TelmeLix.PIP_BACKGROUND))||
                    (Constants.getInstance(context).isSplash() && (EditorActivity.currentMainType == TelmeLix.SPLASH))
                )//return false if:
                    return false;


            // Returning false on a down event tells Android that this view declines the gesture,
            // so it receives none of the following events.
            if(Constants.getInstance(context).isCollage()&&(EditorActivity.currentMainType == TelmeLix.PHOTO))
                return false;

            if(Constants.getInstance(context).isBackgroundEraser()&&(EditorActivity.currentMainType == TelmeLix.PHOTO))
                return false;

            // On the format tab, a touch on empty space switches the matching activity back to its
            // main editing option and declines the gesture.
            if(EditorActivity.currentMainType == TelmeLix.FORMAT) {
                if(Constants.getInstance(context).isSplash()&&editorActivity instanceof ColorSplashActivity)
                {
                    ((ColorSplashActivity) editorActivity).populateSplash();
                    ((ColorSplashActivity) editorActivity).selectMainOptionByType(TelmeLix.SPLASH);
                    return false;
                }
                if(Constants.getInstance(context).isMirror()&&editorActivity instanceof MirrorEditorActivity)
                {
                    ((MirrorEditorActivity) editorActivity).populateMirror();
                    ((MirrorEditorActivity) editorActivity).selectMainOptionByType(TelmeLix.MIRROR);
                    return false;
                }
                if(Constants.getInstance(context).isBlender()&&editorActivity instanceof BlenderEditorActivity)
                {
                    ((BlenderEditorActivity) editorActivity).populateBlender();
                    ((BlenderEditorActivity) editorActivity).selectMainOptionByType(TelmeLix.BLENDER);
                    return false;
                }
                if(Constants.getInstance(context).isCollage()&&editorActivity instanceof CollageEditorActivity) {
                    ((CollageEditorActivity) editorActivity).populatePhotoFooter();
                    ((CollageEditorActivity) editorActivity).selectMainOptionByType(TelmeLix.PHOTO);
                    return false;
                }
            }
            return multiTouchController.onTouchEvent(event);
        }

    }

    /**
     * Starts a stroke. It clears redo history, since a new stroke makes undone strokes
     * unreachable, and updates the trash, undo and redo icons.
     */
    private void touch_start(float x, float y) {
        // The image view at index Constants.drawResIDs.size() gets the trash icon.
        editorActivity
                .getImageViewByNumber(Constants.drawResIDs.size(), false)
                .setImageResource(getResources().
                        getIdentifier("icon_trash","drawable", editorActivity.getPackageName()));
        touchUp = false;


        undonePaths.clear();
        undonePaints.clear();
        editorActivity.toolOption4.setImageResource(context.getResources().
                getIdentifier("icon_undo_button", "drawable", context.getPackageName()));
        editorActivity.toolOption5.setImageResource(context.getResources().
                getIdentifier("icon_redo_button_disabled", "drawable", context.getPackageName()));

        // The tiny quad to (x + 1, y + 1) makes a tap without movement leave a visible dot.
        path.reset();
        path.moveTo(x, y);
        path.quadTo(x, y, x + 1, y + 1);
        // The eraser stamps a filled circle one erase stroke wide into the offscreen bitmap right
        // away, then returns the paint to STROKE style for the moves that follow.
        if(eraser) {
            paint.setStyle(Paint.Style.FILL);
            mCanvas.drawCircle(x, y, TelmeLix.CURRENT_ERASE_STROKE / 2.0F, paint);
            paint.setStyle(Paint.Style.STROKE);
        }

        mX = x;
        mY = y;
    }

    /**
     * Smooths the stroke with quadratic segments: the previous point is the control and the
     * midpoint is the end. For example, a move from (10,10) to (30,10) adds quadTo(10,10,20,10).
     */
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // The eraser uses a 2 px threshold and also draws a straight segment directly into the
        // offscreen bitmap, so erasing shows while the finger moves.
        if(eraser) {
            if (dx >= 2 || dy >= 2) {
                mCanvas.drawLine(mX, mY, x, y, paint);
                path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;
            }
        }else {
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;
            }
        }
    }

    /**
     * Ends the stroke at the last accepted point, commits it to the offscreen bitmap, and stores
     * the path with a snapshot of the paint.
     */
    private void touch_up() {
        touchUp = true;

        path.lineTo(mX, mY);
        // commit the path to our offscreen
        mCanvas.drawPath(path, paint);
        paths.add(path);
        // A separate Paint is stored because setErase changes the shared paint in place; a stored
        // reference would change with it.
        Paint paintCopy = new Paint();
        paintCopy.setStyle(paint.getStyle());
        paintCopy.setAntiAlias(true);
        paintCopy.setDither(true);
        paintCopy.setStrokeJoin(Paint.Join.ROUND);
        paintCopy.setStrokeCap(Paint.Cap.ROUND);
        paintCopy.setXfermode(paint.getXfermode());
        paintCopy.setAlpha(paint.getAlpha());
        paintCopy.setColor(paint.getColor());
        paintCopy.setStrokeWidth(paint.getStrokeWidth());
        paints.add(paintCopy);
        // A fresh Path keeps the stored one untouched by the next touch_start reset.
        path = new Path();


        // Re-applies the current mode's brush settings so the next stroke uses the current color
        // and width.
        if(eraser) {
            setErase();
        }else {
            setDraw();
        }
    }

    /**
     * Moves the newest undone stroke back, then rebuilds the offscreen bitmap from all kept
     * strokes on the next draw. Requires the offscreen bitmap to exist.
     */
    public void onClickRedo() {

        if(!eraser)
            setDraw();
        else
            setErase();

        // A blank bitmap of the same size is needed because erased pixels cannot be restored in
        // place; replaying every path, eraser paths included, recreates the picture.
        if (undonePaths.size() > 0) {
            bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(bitmap);

            paths.add(undonePaths.remove(undonePaths.size() - 1));
            paints.add(undonePaints.remove(undonePaints.size() - 1));

            // Redo is shown disabled once the undone list is empty; undo is always enabled after a
            // redo.
            if (undonePaths.size() == 0) {
                editorActivity.toolOption5.setImageResource(context.getResources().
                        getIdentifier("icon_redo_button_disabled", "drawable", context.getPackageName()));
            }

            editorActivity.toolOption4.setImageResource(context.getResources().
                    getIdentifier("icon_undo_button", "drawable", context.getPackageName()));
            drawAll = true;
            invalidate();
        }
    }

    /**
     * Moves the newest stroke to the undone lists and rebuilds the picture from what remains. For
     * example, 3 strokes become 2 replayed strokes and 1 undone stroke.
     */
    public void onClickUndo() {

        if (paths.size() > 0){
            bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(bitmap);

            undonePaths.add(paths.remove(paths.size() - 1));
            undonePaints.add(paints.remove(paints.size() - 1));

            // Undo is shown disabled once no strokes remain; redo is enabled after any undo.
            if (paths.size() == 0) {
                editorActivity.toolOption4.setImageResource(context.getResources().
                        getIdentifier("icon_undo_button_disabled", "drawable", context.getPackageName()));
            }

            editorActivity.toolOption5.setImageResource(context.getResources().
                    getIdentifier("icon_redo_button", "drawable", context.getPackageName()));
            drawAll = true;
            invalidate();
        }

        // Resets the brush for the current mode, whether or not anything was undone.
        if(!eraser)
            setDraw();
        else
            setErase();
    }




    /**
     * The offscreen bitmap takes the first measured size only; later resizes keep the existing
     * bitmap and its size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(firstCanvasInit){
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(bitmap);
            firstCanvasInit = false;
        }
    }

    /**
     * Builds a new round-capped stroke paint from the current TelmeLix color and brush width and
     * turns draw mode on.
     */
    public void setDraw() {
        DRAW_MODE = true;
        eraser = false;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(TelmeLix.CURRENT_DRAW_COLOR);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(TelmeLix.CURRENT_BRUSH_STROKE);
        paint.setXfermode(null);
    }

    /**
     * CLEAR transfer mode makes strokes set offscreen pixels to transparent. This changes the
     * current paint object in place instead of replacing it.
     */
    public void setErase() {
        DRAW_MODE = true;
        eraser = true;
        paint.setXfermode(null);
        paint.setAlpha(0);
        paint.setColor(Color.TRANSPARENT);
        paint.setStrokeWidth(TelmeLix.CURRENT_ERASE_STROKE);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Chooses which image the controller drags: text first, then stickers, then any other
     * non-frame type, each tested from the top of the list down. Draw mode always yields null.
     */
    @Override
    public Img getDraggableObjectAtPoint(PointInfo pt) {

        int i, size = images.size();

        if(!DRAW_MODE) {
            float px = pt.getX();
            float py = pt.getY();

            for (i = size - 1; i >= 0; i--) {
                if (images.get(i).resourceType == TYPE_TEXT ) {
                    Img img = images.get(i);
                    if (img.containsPoint(px, py)) {
                        // A text hit moves it to the end of the list, and its text is loaded into
                        // the hidden edit field with the cursor placed after the last character.
                        images.remove(img);
                        images.add(img);
                        EditorActivity.startFromEditText = true;
                        editorActivity.hidenEdit.setText(((TextOptions) img.characteristic).text);
                        editorActivity.hidenEdit.setSelection(editorActivity.hidenEdit.getText().toString().length());
                        return img;
                    }
                }
            }

            for (i = size - 1; i >= 0; i--) {
                if (images.get(i).resourceType == TYPE_STICKER) {
                    Img img = images.get(i);
                    if (img.containsPoint(px, py)) {
                        return img;
                    }
                }
            }

            // This pass matches photos, text and cursors but skips stickers and the frame.
            for (i = size - 1; i >= 0; i--) {
                if (images.get(i).resourceType != TYPE_STICKER&&images.get(i).resourceType != TYPE_FRAME) {
                    Img img = images.get(i);
                    if (img.containsPoint(px, py)) {
                        return img;
                    }
                }
            }
        }
        return null;
    }

    public int countImagesByType(int type){
        int count = 0;
        for(int i = images.size() - 1; i >= 0; i--){
            if (images.get(i).resourceType == type){
                count++;
            }
        }
        return count;
    }

    public boolean isImageSelected() {
        return isImageSelected;
    }


    /**
     * Linear scan by id; returns null when nothing is selected or the selected image has been
     * removed.
     */
    public Img getSelectedImage() {
        for(Img image: images){
            if(image.id == currentImageId)
                return image;
        }
        return null;
    }

    /**
     * Selects the topmost non-frame image, raises it to the end of the list, and copies its pose
     * into the last* fields. A later rejected setPos therefore falls back to that pose.
     */
    public Img selectLastImage() {
        if(images != null){
            for(int i = images.size() - 1; i >= 0; i--){
                Img img = images.get(i);
                if(img.resourceType != TYPE_FRAME){
                    currentImageId = img.id;
                    if(listener!=null){
                        listener.onSelectImage(currentImageId);
                    }
                    // Raising changes list order only; onDraw still layers by type, so a photo
                    // never rises above the frame.
                    images.remove(img);
                    images.add(img);
                    if(img.path != null){
                        TelmeLix.selectedPath = img.path;
                    }

                    lastX = img.getCenterX();
                    lastY = img.getCenterY();
                    lastScaleX = (img.getScaleX());
                    lastScaleY = (img.getScaleY());
                    lastAngle = img.getAngle();
                    isImageSelected = true;

                    return img;
                }
            }
        }

        return null;
    }

    /**
     * Same as selectLastImage, but limited to one type; returns null when no image of that type
     * exists.
     */
    public Img selectLastImageByType(int type) {
        if(images != null){
            for(int i = images.size() - 1; i >= 0; i--){
                Img img = images.get(i);
                if(img.resourceType == type){
                    currentImageId = img.id;
                    if(listener!=null){
                        listener.onSelectImage(currentImageId);
                    }
                    images.remove(img);
                    images.add(img);
                    if(img.path != null){
                        TelmeLix.selectedPath = img.path;
                    }

                    lastX = img.getCenterX();
                    lastY = img.getCenterY();
                    lastScaleX = (img.getScaleX());
                    lastScaleY = (img.getScaleY());
                    lastAngle = img.getAngle();
                    isImageSelected = true;

                    return img;
                }
            }
        }

        return null;
    }

    /**
     * Controller callback. It records the touch point and, for a non-null image, selects and
     * raises it and opens the footer for its type. Ignored in draw mode.
     */
    @Override
    public void selectObject(Img img, PointInfo touchPoint) {
        if(!DRAW_MODE) {
            currTouchPoint.set(touchPoint);
            if (img != null) {
                currentImageId = img.id;
                if (listener!=null) {
                    listener.onSelectImage(currentImageId);
                }
                images.remove(img);
                images.add(img);
                if (img.path != null) {
                    TelmeLix.selectedPath = img.path;
                }

                lastX = img.getCenterX();
                lastY = img.getCenterY();
                lastScaleX = (img.getScaleX());
                lastScaleY = (img.getScaleY());
                lastAngle = img.getAngle();
                isImageSelected = true;

                // Each type sets up its own footer; cursors and other types get none.
                if (img.resourceType == TYPE_PHOTO) {
                    TelmeLix.selectedPath = img.path;
                    EditorActivity.permissionToCloseTextOptions = true;
                    editorActivity.populatePhotoFooter();
                } else if (img.resourceType == TYPE_STICKER ) {
                    EditorActivity.permissionToCloseTextOptions = true;
                    editorActivity.populateStickerFooter();
                    if (img.characteristic != null) {
                        TelmeLix.CURRENT_STICKER = (String) img.characteristic;
                    }
                } else if (img.resourceType == TYPE_TEXT) {
                    // The text footer is rebuilt only when the keyboard is hidden, but
                    // onTextSelected is called either way.
                    if (!EditorActivity.isKeyboardVisible){
                        EditorActivity.cursorLookAtLastPlace = true;
                        TelmeLix.CURRENT_TEXT = ((TextOptions) img.characteristic).text;
                        editorActivity.populateTextFooter();
                    }
                    editorActivity.onTextSelected();
                }

            }
            invalidate();
        }
    }

    /**
     * Topmost entry of any type, or null when the list is empty or null.
     */
    public Img getLastImage() {
        if(images != null && images.size() > 0){
            return images.get(images.size() - 1);
        }

        return null;
    }

    public Img getLastImageByType(int type){
        if(images != null){
            for(int i = images.size() - 1; i >= 0; i--){
                if(images.get(i).resourceType == type){
                    return images.get(i);
                }
            }
        }
        return null;
    }


    /**
     * Removes the top entry without changing any TelmeLix counter; a cursor's bitmaps are not
     * recycled.
     */
    public void removeLastImage() {
        if(images != null && images.size() > 0){
            if(images.get(images.size() - 1).resourceType != TYPE_CURSOR)
                images.get(images.size() - 1).unload();
            images.remove(images.size() - 1);
            invalidate();
        }
    }

    /**
     * Matches by identity and unloads before removing. It neither redraws nor changes counters, so
     * callers handle those.
     */
    public void removeImage(Img image) {
        for(int i = images.size() - 1; i >= 0; i-- ){
            if(images.get(i) == image){
                images.get(i).unload();
                images.remove(i);
                return;
            }
        }
    }

    /**
     * Recycles bitmaps and empties the list but keeps the list object.
     */
    public void removeAllImages(){
        if(images != null){
            unloadImages();
            images.clear();
        }
    }

    /**
     * Removes only the topmost entry of that type; a cursor is not unloaded.
     */
    public void removeLastImageByType(int type) {
        if(images != null){
            for(int i = images.size() - 1; i >= 0; i--){
                if(images.get(i).resourceType == type){
                    if(type != TYPE_CURSOR)
                        images.get(i).unload();
                    images.remove(i);
                    invalidate();
                    break;
                }
            }
        }
    }
    /**
     * Reports the image's pose to the controller; UIMode selects which parts the gesture may
     * change.
     */
    @Override
    public void getPositionAndScale(Img objImg , PositionAndScale objPosAndScaleOut) {
        // Uniform scale is given as the mean of both axes, e.g. 1.0 and 2.0 give 1.5.
        objPosAndScaleOut.set(objImg.getCenterX(), objImg.getCenterY(),
                (UIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
                (objImg.getScaleX()+objImg.getScaleY())/2,
                (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0,
                objImg.getScaleX(),
                objImg.getScaleY(),
                (UIMode & UI_MODE_ROTATE) != 0,
                objImg.getAngle()
        );
    }

    /**
     * Redraws only if setPos accepted the pose; on rejection the image is already back at the
     * last* pose.
     */
    @Override
    public boolean setPositionAndScale(Img objImg, PositionAndScale newImgPosAndScale,PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);
        boolean ok = objImg.setPos(newImgPosAndScale);
        if (ok) {
            invalidate();
        }
        return ok;
    }

    /**
     * A placed image: (minX, minY)–(maxX, maxY) is the unrotated box of width × scaleX by height ×
     * scaleY around the center. angle is in radians and is applied when drawing and hit testing.
     */
    public class Img {

        /**
         * Null until a load succeeds and again after unload; draw skips the image while it is
         * null.
         */
        private Drawable drawable;
        /**
         * Each load variant acts only while this is true. unload does not set it back, so an
         * unloaded image is never reloaded.
         */
        private boolean firstLoad = true;
        public float centerX, centerY, scaleX, scaleY, angle, minX, maxX, minY, maxY;
        private int resourceId;
        public int resourceType;
        /**
         * Type-dependent payload: a source path for photos, a sticker name, TextOptions for text,
         * or a Frame.
         */
        public Object characteristic;
        public String path;
        /**
         * Intrinsic size of the loaded drawable, before scaling.
         */
        public int width, height;
        /**
         * Screen size in the current orientation, used to center new text.
         */
        public int displayWidth, displayHeight;
        private int id;
        public boolean flipY;
        public boolean flipX;

        public boolean isFlipY() {
            return flipY;
        }



        public boolean isFlipX() {
            return flipX;
        }



        /**
         * Recycled by unload.
         */
        public Bitmap nativeBitmap;
        public Bitmap b;

        /**
         * Stores the bitmap but leaves positioning to a later load(Bitmap) call.
         */
        public Img(int id, Bitmap bitmap, int rId, Resources res, int rType, Object characteristic){
            this.id = id;
            this.b = bitmap;
            this.resourceId = rId;
            this.resourceType = rType;
            this.firstLoad = true;
            this.characteristic = characteristic;
            this.flipY = false;
            this.flipX = false;
            this.nativeBitmap = null;
            this.filterPosition = 38;

            getMetrics(res);
        }

        /**
         * Decoding and placement happen later in load(Resources) or load(String).
         */
        public Img(int id, String path, int rId, Resources res, int rType,Object characteristic){
            this.id = id;
            this.path = path;
            this.resourceId = rId;
            this.resourceType = rType;
            this.characteristic = characteristic;
            this.flipY = false;
            this.flipX = false;
            this.nativeBitmap = null;
            this.filterPosition = 38;


            getMetrics(res);
        }

        /**
         * Puts the longer side first in landscape and second in portrait, e.g. 1080x2340 gives
         * width 1080 in portrait and 2340 in landscape.
         */
        private void getMetrics(Resources res) {
            DisplayMetrics dm = res.getDisplayMetrics();

            this.displayWidth = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                    Math.max(dm.widthPixels, dm.heightPixels) : Math.min(dm.widthPixels, dm.heightPixels);
            this.displayHeight = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                    Math.min(dm.widthPixels, dm.heightPixels) : Math.max(dm.widthPixels, dm.heightPixels);
        }

        /**
         * Decodes once. A positive resource id decodes the resource at 250 × scale px; otherwise
         * the path is decoded at 125 × scale px, through a Uri on Android N and later. The result
         * is rotated per EXIF, then placed.
         */
        public void load(Resources res){

            boolean isAndroidN = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

            if (firstLoad) {
                getMetrics(res);
                if(resourceId > 0) {
                    // scale here is the view's density-based field; the local scale declared below
                    // is not yet in scope.
                    b = ImageHelper.decodeSampledBitmapFromResource(res, resourceId, (int) (250 * scale + 0.5f), (int) (250 * scale + 0.5f));
                    if(path != null){
                        b = ExifUtil.rotateBitmap(context, path, b);
                    }
                } else{
                    if(isAndroidN) {
                        b = ImageHelper.decodeSampledBitmapFromResource(Uri.parse(path), getContext(), (int) (125 * scale + 0.5f), (int) (125 * scale + 0.5f));
                    }else {
                        b = ImageHelper.decodeSampledBitmapFromResource(path, (int) (125 * scale + 0.5f), (int) (125 * scale + 0.5f));
                    }
                    if(path != null) {
                        b = ExifUtil.rotateBitmap(context, path, b);
                    }
                }
                drawable = new BitmapDrawable(getResources(), b);
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();

                // Layout-param width and height are ints, so the center is rounded down.
                float x = EditorActivity.centerContainer.getLayoutParams().width / 2;
                float y = EditorActivity.centerContainer.getLayoutParams().height / 2;

                float scale = 1;
                if(firstInit){
                    // Grows by 10% until both sides cover the cell, then shrinks by 0.5% while
                    // both still exceed it. For example, 100x50 in a 300x300 cell grows to about
                    // 6.12, then shrinks until 50 × scale ≤ 300, stopping just below 6.
                    while ((width * scale <  imageWidth) || (height * scale < imageHeight) ){
                        scale *= 1.1;
                    }
                    while (width * scale >  imageWidth && height * scale > imageHeight ){
                        scale -= scale * 0.005;
                    }
                }
                firstLoad = false;
                // With a grid, the image goes to the cell center set by InitTask at the fitted
                // scale; otherwise a pending last pose is used as is.
                if(firstInit && lookAtLastValues){
                    setPos(lastX, lastY, scale, scale, 0);
                    lookAtLastValues = false;
                }
                else if(lookAtLastValues){
                    setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
                    lookAtLastValues = false;
                }
                else {
                    // Default: container center, at scale 1 unless grid fitting ran.
                    setPos(x, y, scale, scale, 0);
                }
            }
        }

        /**
         * Places an already built bitmap once. Text goes near the display center, other types to
         * the container center, unless a last pose is pending.
         */
        public void load(Bitmap bmp) {

            if (firstLoad) {
                b = bmp;
                drawable = new BitmapDrawable(getResources(), b);
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();
                float x;
                int y;
                //bring the text random in the center of the display
                if(resourceType == TYPE_TEXT) {
                    // The random shift of up to 10 px keeps repeated texts from stacking exactly.
                    x = (displayWidth / 2) + (float) Math.random() * 10;
                    y = (displayHeight / 2);
                }
                else{
                    x = EditorActivity.centerContainer.getLayoutParams().width / 2;
                    y = EditorActivity.centerContainer.getLayoutParams().height / 2;
                }

                firstLoad = false;
                if(lookAtLastValues){
                    setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
                    lookAtLastValues = false;
                }
                else {
                    setPos(x, y, 1, 1, 0);
                }
            }
        }

        /**
         * Decodes a file path at 180 × scale px and shrinks it so its width is at most a third of
         * the container width.
         */
        public void load(String path) {
            if(firstLoad) {
                boolean isAndroidN = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
                if(isAndroidN) {
                    b = ImageHelper.decodeSampledBitmapFromResource(Uri.parse(path),getContext(), (int) (180 * scale + 0.5f), (int) (180 * scale + 0.5f));
                }else{
                    b = ImageHelper.decodeSampledBitmapFromResource(path, (int) (180 * scale + 0.5f), (int) (180 * scale + 0.5f));
                }
                if(path != null){
                    b = ExifUtil.rotateBitmap(context, path, b);
                }
                drawable = new BitmapDrawable(getResources(), b);
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();

                float x = EditorActivity.centerContainer.getLayoutParams().width / 2;
                float y = EditorActivity.centerContainer.getLayoutParams().height / 2;
                float scale = 1;
                // For example, in a 900 px container a 450 px wide image gets scale 300 / 450 ≈
                // 0.67; the division by 3 is integer.
                if(width > EditorActivity.centerContainer.getLayoutParams().width / 3){
                    scale = (EditorActivity.centerContainer.getLayoutParams().width / 3) / (float)width;
                }
                firstLoad = false;
                if(lookAtLastValues){
                    setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
                    lookAtLastValues = false;
                }
                else {
                    setPos(x, y, scale, scale, 0);
                }
            }
        }

        /**
         * Releases both bitmaps and the payload; the entry stays in whatever list holds it.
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
         * In separate-axis mode, the per-axis scales are passed through; otherwise the uniform
         * scale is used for both.
         */
        public boolean setPos(PositionAndScale newImgPosAndScale) {
            return setPos(
                    newImgPosAndScale.getXOff(),
                    newImgPosAndScale.getYOff(),
                    (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale.getScaleX() : newImgPosAndScale.getScale(),
                    (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale.getScaleY() : newImgPosAndScale.getScale(),
                    newImgPosAndScale.getAngle());
        }

        /**
         * Validates and applies a pose. A frame is forced to fill the container or its own size,
         * with no rotation. Other types are rejected if the box lands outside the margin or the
         * scale is out of range, in which case the last* pose is restored and false is returned.
         */
        public boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {
            // width / 2 is integer division, so for odd sizes the half-extent loses half a pixel
            // before scaling.
            float ws = (width / 2) * scaleX;
            float hs = (height / 2) * scaleY;
            //set pos if the pos is good enough
            float newMinX = centerX - ws, newMinY = centerY - hs, newMaxX = centerX + ws, newMaxY = centerY + hs;
            // Frames ignore the requested center, scale and angle and are stretched over their
            // area.
            if(resourceType == TYPE_FRAME) {
                if(realWidth == 0) {
                    newMinX = 0;
                    newMinY = 0;
                    newMaxX = EditorActivity.centerContainer.getWidth();
                    newMaxY = EditorActivity.centerContainer.getHeight();
                    centerX = EditorActivity.centerContainer.getWidth() / 2;
                    centerY = EditorActivity.centerContainer.getHeight() / 2;
                }else{
                    newMinX = 0;
                    newMinY = 0;
                    newMaxX = realWidth;
                    newMaxY = realHeight;
                    centerX = realWidth / 2;
                    centerY = realHeight / 2;
                }
                angle = 0;
            }else {
                // For a 900 px wide container and a 98 px margin, a box whose left edge passes 802
                // or whose right edge falls below 98 is rejected. TelmeLix.changeAspect turns this
                // check off.
                if ((newMinX > EditorActivity.centerContainer.getLayoutParams().width - SCREEN_MARGIN ||
                        newMaxX < SCREEN_MARGIN
                        || newMinY > EditorActivity.centerContainer.getLayoutParams().height - SCREEN_MARGIN || newMaxY < SCREEN_MARGIN ) && !TelmeLix.changeAspect) {
                    // A rejected pose restores the last accepted or selected pose, not this
                    // image's own previous values.
                    this.centerX = lastX;
                    this.centerY = lastY;
                    this.scaleX = lastScaleX;
                    this.scaleY = lastScaleY;
                    this.angle = lastAngle;
                    return false;
                }

                float maxScale = 3;
                if (resourceType == TYPE_TEXT) {//если тип текстовый то максимум тут = 1.5
                    maxScale = maxScale / 2;
                }
                // Limits are 3 (1.5 for text) and 0.1 on each axis, skipped while firstInit so
                // grid fitting can set any scale.
                if (scaleX > maxScale && !firstInit || scaleY > maxScale && !firstInit || scaleX < 0.1 && !firstInit || scaleY < 0.1 && !firstInit) {
                    this.centerX = lastX;
                    this.centerY = lastY;
                    this.scaleX = lastScaleX;
                    this.scaleY = lastScaleY;
                    this.angle = lastAngle;
                    return false;
                }
            }
            // The last* fields take the pose as requested, before the cap below.
            lastX = centerX;
            lastY = centerY;
            lastScaleX = scaleX;
            lastScaleY = scaleY;
            lastAngle  = angle;
            this.centerX = centerX;
            this.centerY = centerY;
            // Stored scales are capped at 3 even when the limits above were skipped.
            this.scaleX = scaleX > 3 ? 3 : scaleX;
            this.scaleY = scaleY > 3 ? 3 : scaleY;
            this.angle = angle;
            minX = newMinX;
            minY = newMinY;
            maxX = newMaxX;
            maxY = newMaxY;
            return true;
        }

        /**
         * Rotates the point back by the rectangle's angle around its center, then tests it against
         * the unrotated rectangle. For example, a 100x20 box at 90° maps the point (50,50) to
         * (90,10), which is inside.
         */
        public boolean pointInRotatedRect(final float[] pt, final RectF r, final float d) {
            final Matrix m = new Matrix();
            final float[] dst = Arrays.copyOf(pt, 2);

            // A pure rotation always has an inverse, so the false branch is not taken in practice.
            m.setRotate(d, r.centerX(), r.centerY());
            final Matrix inverse = new Matrix();
            if (!m.invert(inverse))
                return false;
            inverse.mapPoints(dst);

            return inclusiveContains(r, dst[0], dst[1]);
        }

        /**
         * Counts points on the right and bottom edges as inside, unlike RectF.contains, which
         * excludes them.
         */
        public boolean inclusiveContains(RectF r, float x, float y) {
            return (!(x > r.right || x < r.left || y > r.bottom || y < r.top));
        }

        /**
         * Converts radians to degrees for Matrix, e.g. π/2 becomes 90.
         */
        public boolean containsPoint(float x, float y) {
            return pointInRotatedRect(
                    new float[]{x,y},
                    new RectF(minX,minY,maxX,maxY),
                    (float) (angle*180.0f/Math.PI)
            );
        }

        /**
         * Rotates the canvas about the box center so the drawable, laid out unrotated in its box,
         * appears turned by the angle.
         */
        public void draw(Canvas canvas) {
            if (drawable != null) {
                canvas.save();
                float cx = (maxX+minX)/2;
                float cy = (maxY+minY)/2;
                // Bounds are truncated to whole pixels.
                drawable.setBounds((int) minX, (int) minY, (int) maxX, (int) maxY);
                canvas.translate(cx,cy);
                canvas.rotate(angle*180.0f/(float)Math.PI);
                canvas.translate(-cx,-cy);
                drawable.draw(canvas);
                canvas.restore();
            } else {
                Log.v("testLog", "drawable null");
            }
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


        public int filterPosition = 38;


    }

    /**
     * Adds a built bitmap unless the per-type limit is reached. Text is limited only while
     * isFirstText. Photos and stickers are counted here; text is counted by makeBitmapByText. With
     * a null list it adds nothing yet returns true.
     */
    public boolean addImage(Bitmap bmp, int resType, Object obj) {
        if(images != null) {
            // A null bitmap skips the limit check entirely.
            if (bmp != null && ((TelmeLix.NUM_OF_SELECTED_IMAGES >= TelmeLix.MAX_PHOTOS && resType == TYPE_PHOTO) ||
                    (TelmeLix.NUM_OF_STICKERS >= TelmeLix.MAX_PHOTOS && resType == TYPE_STICKER) ||
                    (TelmeLix.NUM_OF_TEXT >= TelmeLix.MAX_PHOTOS && resType == TYPE_TEXT && isFirstText))) {
                // Only the first refusal in a row shows a toast; a generic message is used if
                // loading the string resource fails.
                if(toast){
                    toast = false;
                    try {
                        if(resType == TYPE_PHOTO) {
                            Toast.makeText(context, context.getString(R.string.too_many_photos), Toast.LENGTH_SHORT).show();
                        }else
                            if( resType == TYPE_STICKER) {
                            Toast.makeText(context, context.getString(R.string.TooManyStickersMessage), Toast.LENGTH_SHORT).show();
                        }else
                            if( resType == TYPE_TEXT) {
                            Toast.makeText(context, context.getString(R.string.TooManyTextMessage), Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        Toast.makeText(context, "You have too many photos on your work area", Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
            // A successful add lets the next refusal show a toast again.
            toast = true;

            nextImageID++;
            // Text options are copied, so later changes to the caller's object do not affect the
            // stored image.
            if(resType == TYPE_TEXT && obj != null){
                images.add(new Img(nextImageID, bmp, 0, context.getResources(), resType, ((TextOptions) obj).copy()));
            }else{
                images.add(new Img(nextImageID, bmp, 0, context.getResources(), resType, obj));
            }
            // load(Bitmap) sets position and size; lookAtLastValues, if set, takes the new image
            // to the last pose.
            images.get(images.size() - 1).load(bmp);
            if(resType == TYPE_STICKER){
                TelmeLix.NUM_OF_STICKERS ++;
            }else if(resType == TYPE_PHOTO){
                TelmeLix.NUM_OF_SELECTED_IMAGES ++;
            }
            invalidate();
        }
        return true;
    }

    /**
     * Adds an image decoded from a file path. It shows the photo message for any type over its
     * limit.
     */
    public void addImage(String path, int resType, Object obj) {
        if((TelmeLix.NUM_OF_SELECTED_IMAGES >= TelmeLix.MAX_PHOTOS && resType == TYPE_PHOTO) ||
                (TelmeLix.NUM_OF_STICKERS >= TelmeLix.MAX_PHOTOS && resType == TYPE_STICKER) ||
                (TelmeLix.NUM_OF_TEXT >= TelmeLix.MAX_PHOTOS && resType == TYPE_TEXT)){
            Toast.makeText(context, context.getString(R.string.too_many_photos), Toast.LENGTH_SHORT).show();
            return;
        }

        nextImageID++;

        images.add(new Img(nextImageID,path, -1, context.getResources(), resType, obj));
        images.get(images.size() - 1).load(path);

        // Photos added during the first grid load are not counted here.
        if(resType == TYPE_STICKER){
            TelmeLix.NUM_OF_STICKERS ++;
        }else if(resType == TYPE_PHOTO && !firstInit){
            TelmeLix.NUM_OF_SELECTED_IMAGES ++;
        }
        invalidate();
    }

    /**
     * Adds a bundled resource image. Its empty path, with the resource id, makes load(Resources)
     * take the resource branch.
     */
    public void addImage(int resId, int resType, Object obj) {
        if((TelmeLix.NUM_OF_SELECTED_IMAGES >= TelmeLix.MAX_PHOTOS && resType == TYPE_PHOTO) ||
                (TelmeLix.NUM_OF_STICKERS >= TelmeLix.MAX_PHOTOS && resType == TYPE_STICKER) ||
                (TelmeLix.NUM_OF_TEXT >= TelmeLix.MAX_PHOTOS && resType == TYPE_TEXT)){
            Toast.makeText(context, context.getString(R.string.too_many_photos), Toast.LENGTH_SHORT).show();
            return;
        }

        nextImageID++;
        images.add(new Img(nextImageID, "", resId, context.getResources(), resType, obj));
        images.get(images.size() - 1).load(context.getResources());
        if(resType == TYPE_STICKER){
            TelmeLix.NUM_OF_STICKERS ++;
        }else if(resType == TYPE_PHOTO){
            TelmeLix.NUM_OF_SELECTED_IMAGES ++;
        }
        invalidate();
    }

    /**
     * Unloads and removes the frame entry and lowers the frame count; the frame field itself keeps
     * its reference.
     */
    public void removeFrame() {
        if(frame != null) {
            removeImage(frame);
            TelmeLix.NUM_OF_FRAMES --;
            invalidate();
        }
    }

    /**
     * Replaces any current frame. A pattern frame is built by filling the frame's mask shape with
     * a tiled texture or a solid color; other frames load their resource directly. Ends by
     * selecting the topmost non-frame image.
     */
    public void addFrame(Frame newFrame) {

        // The old frame leaves the list but is not unloaded here.
        if(TelmeLix.NUM_OF_FRAMES > 0) {
            if(images != null){
                images.remove(frame);
            }
            TelmeLix.NUM_OF_FRAMES --;
        }

        if(newFrame.isPatern())
        {
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), newFrame.getResource());
            if(bmp == null)//the frame resource could not be decoded
                return;
            // A mutable copy of the mask is needed as the drawing target, since decoded resources
            // may be immutable.
            Bitmap mutableBmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mutableBmp);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(false);
            canvas.drawBitmap(bmp, new Matrix(), paint);

            Bitmap image;
            Matrix matrix = new Matrix();

            // A texture resource id of 0 means a solid color fill.
            if(newFrame.getTextureResource() != 0) {//choosed frame is pattern
                Bitmap texture = BitmapFactory.decodeResource(context.getResources(), newFrame.getTextureResource());
                image = makeBitmapFromTexture(texture, bmp.getWidth(), bmp.getHeight());
            }else{//choosed frame is color
                image = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
                try {
                    image.eraseColor(newFrame.getColor());
                }
                catch (Exception ex){
                    ex.printStackTrace();}
            }

            // Stretches the fill to exactly the mask's size before compositing.
            matrix.postScale((float) bmp.getWidth() / image.getWidth(),(float) bmp.getHeight() / image.getHeight());
            // SRC_IN keeps fill pixels only where the mask has alpha, so the result has the
            // frame's shape in the chosen fill.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(image,matrix, paint);
            // Recorded so setPos sizes the frame to its own dimensions instead of the container's.
            realWidth = newFrame.getFrameWidth();
            realHeight = newFrame.getFrameHeight();
            nextImageID++;
            if(mutableBmp != null && mutableBmp.getConfig()!=null && context != null && images != null) {
                // Two separate copies are passed, so the working bitmaps below can be recycled
                // without affecting the frame image.
                images.add(new Img(nextImageID, mutableBmp.copy(mutableBmp.getConfig(), true), 0, context.getResources(), TYPE_FRAME, newFrame));
                images.get(images.size() - 1).load(mutableBmp.copy(mutableBmp.getConfig(),true));
                frame = images.get(images.size() - 1);
                TelmeLix.NUM_OF_FRAMES++;
                invalidate();
                image.recycle();
                bmp.recycle();
                if(mutableBmp!=null)
                mutableBmp.recycle();
            } }
        else{
            realWidth = newFrame.getFrameWidth();
            realHeight = newFrame.getFrameHeight();
            nextImageID++;
            images.add(new Img(nextImageID,"", newFrame.getResource(), context.getResources(), TYPE_FRAME, newFrame));
            images.get(images.size() - 1).load(context.getResources());
            frame = images.get(images.size() - 1);
            TelmeLix.NUM_OF_FRAMES ++;
            invalidate();
        }
        // selectLastImage skips frames, so this selects the topmost other image.
        selectLastImage();
    }

    /**
     * Tiles a texture over a width × height bitmap, using a whole number of tiles shrunk to fit
     * exactly.
     */
    public Bitmap makeBitmapFromTexture(Bitmap bmp, float width, float height)
    {
        Bitmap mutableBmp = null;
        // Integer division plus one, e.g. width 500 with a 120 px texture gives 5 tiles of 100 px,
        // which cover 500 exactly.
        float scaleX = (int)(width) / bmp.getWidth() + 1;
        float scaleY = (int)(height) / bmp.getHeight() + 1;
        bmp = Bitmap.createScaledBitmap(bmp, (int)(width / scaleX), (int)(height / scaleY), false);
        mutableBmp = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBmp);
        // Draws each tile at its grid offset; the scaled texture is not recycled here.
        for(int i = 0; i < scaleX; i++)
        {
            for(int j = 0; j < scaleY; j++)
            {
                canvas.drawBitmap(bmp, bmp.getWidth() * i, bmp.getHeight() * j, null);
            }
        }
        return mutableBmp;
    }

    /**
     * Removes the selected image, lowers its type's counter, resets the current text for text
     * images, frees its bitmaps and notifies the listener.
     */
    public void removeSelected() {
        int size = images.size();
        for(int i = 0; i < size; i ++){
            if(currentImageId == images.get(i).id) {
                if (images.get(i).resourceType == TYPE_STICKER) {
                    TelmeLix.NUM_OF_STICKERS--;
                } else if (images.get(i).resourceType == TYPE_PHOTO) {
                    TelmeLix.NUM_OF_SELECTED_IMAGES--;
                } else if (images.get(i).resourceType == TYPE_TEXT) {
                    TelmeLix.NUM_OF_TEXT--;
                }
                if (images.get(i).resourceType == TYPE_TEXT){
                    TelmeLix.CURRENT_TEXT = "Sample text";
                }
                images.get(i).unload();
                images.remove(i);
                // Breaks right away, so the index shift caused by the removal never matters.
                nothingSelected();
                break;
            }
        }
    }

    /**
     * Renders text as an outlined bitmap. The first call adds a new text image; later calls
     * re-render the topmost text image in place, keeping its pose and flips.
     */
    public void makeBitmapByText(String str, int textColorOpacity, int textColor, String font,
                                 int edgesColorOpacity, int edgesColor, float edgeValue, boolean saveLastImgInfo
    ) {
        if(TelmeLix.dontDrawText){
            return;
        }
        // Texts longer than 30 characters, counting newlines, are ignored; the current text stays
        // unchanged.
        if(str != null){
            if(str.length() > 30){
                return;
            }
        }
        DisplayMetrics metrics = new DisplayMetrics();

        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        double x = metrics.widthPixels/(double)metrics.densityDpi;
        double y = metrics.heightPixels/(double)metrics.densityDpi;
        double screenDiagonal = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        int diagonal = (int) screenDiagonal;

        // The font size from resources is doubled, and doubled again on screens with a diagonal of
        // 9 inches or more.
        int fontSize = Integer.parseInt(context.getString(R.string.DefaultFontSize));
        fontSize *= 2;

        if(diagonal >= 9){
            fontSize *= 2;
        }
        //paint for borders
        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // A color of 0 means none was chosen, so the outline falls back to black with full
        // opacity; the same rule gives cyan for the fill below.
        if(edgesColor == 0){
            paint.setColor(Color.BLACK);
        }else{
            paint.setColor(edgesColor);
            paint.setAlpha(edgesColorOpacity);
        }
        Typeface type = null;
        // Three names map to built-in styles; any other name is loaded from the fonts asset
        // folder, falling back to normal if loading fails. A null font leaves the default
        // typeface.
        if(font != null) {

            if (font.equals("normal")) {
                type = Typeface.create((Typeface) null, Typeface.NORMAL);
            } else if (font.equals("bold")) {
                type = Typeface.create((Typeface) null, Typeface.BOLD);
            } else if (font.equals("italic")) {
                type = Typeface.create((Typeface) null, Typeface.ITALIC);
            } else {
                try {
                    type = Typeface.createFromAsset(context.getAssets(), "fonts/"+font);
                }catch (Exception ex){
                    type = Typeface.create((Typeface) null, Typeface.NORMAL);
                }
            }
        }
        paint.setTypeface(type);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(edgeValue);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);


        // Text size is capped at 256 only on SDK versions between these two bounds.
        if(fontSize > 256 && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            fontSize = 256;
        }
        paint.setTextSize(fontSize);

        Rect bounds = new Rect();
        // Measures the whole string, newlines included, and its height is used as the per-line
        // height of the bitmap.
        paint.getTextBounds(str, 0, str.length(), bounds);
        int max = 0;
        String longest = "";

        // Picks the line with the most characters, not the widest measured line, to set the
        // bitmap's width.
        String[] arr = str.split("\n");
        for(String a:arr){
            if(max<a.length()) {
                max = a.length();
                longest = a;
            }
        }

        Rect boundsX = new Rect(); //отвечает за размеры bitmap'а
        paint.getTextBounds(longest, 0, max, boundsX);

        // A zero measured width, as with an empty string, falls back to a 1x1 bitmap, and so does
        // a failed allocation.
        if(boundsX.width() == 0) {
            bmpForText = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
        }
        else {
            try {
                // For example, a 400 px longest line, 60 px bounds height, two lines and font size
                // 80 give a 440 x 160 bitmap.
                bmpForText = Bitmap.createBitmap(boundsX.width() + fontSize / 2, bounds.height() * str.split("\n").length + fontSize / 2, Bitmap.Config.ARGB_4444);
            }catch (Exception ex){
                bmpForText = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
            }

        }

        Canvas canvas = new Canvas(bmpForText);
        // This reduces to -boundsX.left, which moves the first glyph to the left edge.
        double xPos = (boundsX.width() / 2f) - (boundsX.width() / 2f) - boundsX.left;
        double yPos = (bounds.height() / 2f) + (bounds.height() / 2f) - bounds.bottom;

        int index = 0;
        // First pass draws the outline strokes; the fill pass below draws the same lines over
        // them.
        for(String s : str.split("\n")) {
            canvas.drawText(s, (int) xPos + fontSize / 4, (int) yPos + index * fontSize + fontSize / 4, paint);
            index++;
        }

        // Zero width and FILL turn the same paint into the solid text body.
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        if(textColor == 0){
            paint.setColor(Color.CYAN);
        }else{
            paint.setColor(textColor);
            paint.setAlpha(textColorOpacity);
        }
        paint.setTextSize(fontSize);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        index = 0;
        for(String s : str.split("\n")) {
            canvas.drawText(s, (int) xPos + fontSize / 4, (int) yPos + index * fontSize + fontSize / 4, paint);
            index++;
        }

        // After the first text exists, later calls update the topmost text image instead of adding
        // one.
        if(!isFirstText){
            lookAtLastValues = true;
            // Unless told to keep it, the remembered pose is reset to the container center at half
            // scale.
            if(!saveLastImgInfo){
                if(EditorActivity.centerContainer != null) {
                    lastY = EditorActivity.centerContainer.getHeight() / 2;
                    lastX = EditorActivity.centerContainer.getWidth() / 2;
                    lastScaleX = 0.5f;
                    lastScaleY = 0.5f;
                }
            }
            Img textImage = getLastImageByType(TYPE_TEXT);
            Matrix matrix = new Matrix();
            Bitmap flipedBmp = bmpForText.copy(bmpForText.getConfig(), true);
            if(textImage != null){
                // Both flips reuse one matrix, so with both set the second bitmap is mirrored on
                // both axes.
                if(textImage.flipX){
                    // mirror horizontally
                    matrix.preScale(-1.0f, 1.0f);
                    flipedBmp = Bitmap.createBitmap(bmpForText.copy(bmpForText.getConfig(), true), 0, 0, bmpForText.getWidth(), bmpForText.getHeight(), matrix, true);

                }
                if(textImage.flipY){
                    matrix.preScale(1.0f, -1.0f);
                    flipedBmp = Bitmap.createBitmap(bmpForText.copy(bmpForText.getConfig(),true), 0, 0, bmpForText.getWidth(), bmpForText.getHeight(), matrix, true);

                }
                // The new bitmap changes the intrinsic size, so setPos is run with the current
                // pose to rebuild the bounds around the new size.
                textImage.b = flipedBmp;
                textImage.drawable = new BitmapDrawable(getResources(), textImage.b);
                textImage.width = textImage.drawable.getIntrinsicWidth();
                textImage.height = textImage.drawable.getIntrinsicHeight();
                textImage.characteristic = new TextOptions(str, font, textColor, textColorOpacity,  edgesColor, edgesColorOpacity, edgeValue);
                // If the resized box breaks a limit, setPos restores the last* pose.
                textImage.setPos(textImage.centerX, textImage.centerY, textImage.scaleX, textImage.scaleY, textImage.angle);
                invalidate();
            }

        }else {
            // load(Bitmap) reads this pose for the new text, so the first text appears at the
            // last* position and scale.
            lookAtLastValues = true;
            if (!saveLastImgInfo){
                lastY = EditorActivity.centerContainer.getHeight() / 2;
                lastX = EditorActivity.centerContainer.getWidth() / 2;
                lastScaleX = 0.5f;
                lastScaleY = 0.5f;
            }
            TextOptions obj = new TextOptions(str, font, textColor, textColorOpacity, edgesColor, edgesColorOpacity, edgeValue);
            // The text counter rises only when the add succeeds.
            if (addImage(bmpForText.copy(bmpForText.getConfig(), true), TYPE_TEXT, obj) && isFirstText) {
                TelmeLix.NUM_OF_TEXT ++;
            }

            // Set false even if the add was refused, so later calls take the update branch.
            isFirstText = false;
        }
        // Every image already holds its own copy, so the scratch bitmap can be recycled.
        bmpForText.recycle();
        bmpForText = null;

        TelmeLix.CURRENT_TEXT = str;
    }

    /**
     * Controller callback, also called by removeSelected. It clears the selection flag and reports
     * currentImageId, which it does not reset.
     */
    @Override
    public void nothingSelected() {
        if(listener!=null){
            listener.onSelectImage(currentImageId);
        }
        isImageSelected = false;
        invalidate();
    }
}
