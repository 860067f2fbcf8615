/*
 * A custom Android View that shows a set of photos as movable, scalable, rotatable layers and
 * clips everything it draws to a mask bitmap. init starts InitTask, which creates Img entries on
 * the UI thread, decodes their bitmaps in the background (placing them on a grid when a rez array
 * is given) and then selects the topmost photo; onDraw paints the photos in list order and
 * dispatchDraw then applies the mask with DST_IN. onTouchEvent accepts a gesture only where the
 * cached mask pixel is non-zero, and MultiTouchController then calls back
 * getDraggableObjectAtPoint, selectObject, getPositionAndScale and setPositionAndScale, which end
 * in Img.setPos. The static last* fields and lookAtLastValues are shared by every instance and
 * carry a pose between selection, loading and setPos, which uses them to undo a rejected move.
 * setWidth/setHeight, setEditorActivity and setMask (or setFinalMask) need to run before loading
 * and touch input, because load, onPostExecute and onTouchEvent read those values.
 */
package com.telmeLix.helpers.collage;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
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

import com.telmeLix.CollageEditorActivity;
import com.telmeLix.EditorActivity;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.MultiTouchController;
import com.telmeLix.helpers.MultiTouchController.MultiTouchObjectCanvas;
import com.telmeLix.helpers.MultiTouchController.PointInfo;
import com.telmeLix.helpers.MultiTouchController.PositionAndScale;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Acts as the MultiTouchObjectCanvas for its own MultiTouchController, so the controller asks this
 * view which Img is under a finger and pushes new poses back into it.
 */
public class CollageArea extends View implements MultiTouchObjectCanvas<CollageArea.Img>{

	
	/**
	 * Static, so setScale in any instance overwrites it for all; it becomes a tenth of the screen
	 * width minus 10, e.g. 1080 px wide gives 1080 / 10 - 10 = 98, and setPos keeps at least this
	 * much of an image inside the view.
	 */
	private static float SCREEN_MARGIN = 100;
	

	Paint mPaint;
	Bitmap mFinalMask;
	Bitmap mask;
	EditorActivity editorActivity;
    /**
     * ARGB values of the mask copied row by row by setFinalMask, so the touch test can index them
     * without reading the bitmap on every event.
     */
    int[] pixels;
    /**
     * The last accepted pose, shared by all instances; selection and accepted setPos calls write
     * it, and setPos restores an image from it when a move is rejected.
     */
    public static float lastAngle = 0;
    public static float lastX = 0;
    public static float lastY = 0;
    public static float lastScaleX = 1.0f;
    public static float lastScaleY = 1.0f;
    /**
     * When true, the next load places the image at lastX/lastY (and the last scale and angle
     * unless firstInit is set), then resets the flag so only one load consumes it.
     */
    public static boolean lookAtLastValues = false;
    /**
     * Size of one grid cell, set in doInBackground and used by load(Resources) to fit each photo
     * to its cell.
     */
    static float imageWidth = 0;
    static float imageHeight = 0;
    /**
     * True only while the grid layout is loading; setPos skips its margin and scale limits while
     * it is set.
     */
    public boolean firstInit = false;
    /**
     * Static, so once any instance has handled onSizeChanged, later instances do not create bitmap
     * and mCanvas.
     */
    public static boolean firstCanvasInit = true;

	private static final float TOUCH_TOLERANCE = 8;
	private PorterDuffXfermode mPorterDuffXferMode;
	boolean canTouch = true;
	boolean toast = true;

	public final static int TYPE_PHOTO = 1;

	Context context;
	OnSelectInterface listener;
	public ArrayList<Img> images = new ArrayList<>();
	public static boolean isImageSelected = false;
	public Canvas mCanvas;
	/**
	 * -1 means nothing has been selected yet, so getSelectedImage finds no match.
	 */
	int currentImageId = -1;
	int nextImageID = 0;

	private MultiTouchController<Img> multiTouchController = new MultiTouchController<Img>(this);
	private PointInfo currTouchPoint = new PointInfo();
	
	/**
	 * The two modes are bit flags tested with & in getPositionAndScale and Img.setPos.
	 */
	private static final int UI_MODE_ROTATE = 1;
	private static final int UI_MODE_ANISOTROPIC_SCALE = 2;

	private int UIMode = UI_MODE_ROTATE;

	private Paint linePaintTouchPointCircle = new Paint();
	
	public float myWidth, myHeight;

	Drawable mDrawableMask;

	/**
	 * Density multiplied by a screen-size factor; load methods multiply it into their decode
	 * target sizes.
	 */
	float scale = 0;
    public int realWidth = 0, realHeight = 0;


    /**
     * Chains through the two- and three-argument constructors, so setScale and createPaint run
     * more than once and the paint created last is the one kept.
     */
    public CollageArea(Context context) {
		this(context, null);
		this.context = context;
		mPaint = createPaint(false);
	}

	public void setEditorActivity(EditorActivity e) {
		editorActivity = e;
	}

	public void setListener(OnSelectInterface listener) {
		this.listener = listener;
	}

	/**
	 * Screen size in inches is the pixel diagonal over densityDpi; e.g. 1600x2560 at 320 dpi gives
	 * about 3019 / 320 = 9.4 in, so scale = 2.0 * 2 = 4.0, while 1080x1920 at 480 dpi gives about
	 * 4.6 in and keeps scale = density.
	 */
	public void setScale(){
		DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
		double screenInches = Math.sqrt(displaymetrics.widthPixels * displaymetrics.widthPixels
				+ displaymetrics.heightPixels * displaymetrics.heightPixels) / displaymetrics.densityDpi;
		scale = displaymetrics.density;
		if (screenInches > 9)
			scale *= 2;
		else if (screenInches > 6)
			scale *= 1.5;
		// widthPixels / 10 is integer division before the subtraction.
		SCREEN_MARGIN = displaymetrics.widthPixels / 10 - 10;
	}

	public CollageArea(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
		setScale();
		mPaint = createPaint(false);
	}

	public CollageArea(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setScale();
		mPaint = createPaint(false);
		mPorterDuffXferMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
	}

	public void setWidth(float width) {
		myWidth = width;
	}
	
	public void setHeight(float height) {
		myHeight = height;
	}

	/**
	 * From Honeycomb on, execute() runs tasks one after another, so the thread-pool executor lets
	 * several collage areas load at the same time.
	 */
	public void init(ArrayList<String> currentCollageImages, int[] rez){
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new InitTask(currentCollageImages, rez).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[])null);
        } else {
			new InitTask(currentCollageImages, rez).execute((Boolean[])null);
        }
    }


    //clear the workArea
    public void clearWorkArea(){
        // After this call images is null, so only methods that check for null (onDraw,
        // unloadImages, removeAllImages, removeLastImage) can still run on this view.
        unloadImages();
        if (bitmap != null){
            bitmap.recycle();
            bitmap = null;
        }

        images.clear();
        images = null;
    }

    public int getNumOfImages(){
        return images.size();
    }

    public boolean noImages(){
        return images.size() == 0;
    }

    public Img getImage(int i){
        return images.get(i);
    }

    /**
     * The replaced entry is returned without being unloaded, so the caller decides what happens to
     * its bitmaps.
     */
    public Img changeImageAt(int i, Img img){
        Img returnImg = images.get(i);
        images.set(i, img);
        return returnImg;
    }

    public void loadImages(int[] rez){

    }

    public void unloadImages() {
        if (images == null)
            return;
        int size = images.size();
        for (int i = 0; i < size; i++) {
            images.get(i).unload();
        }
    }

    public void setFinalMask(Bitmap bmp) {
        // Keeps a mutable copy, so later changes to bmp do not affect the mask or the cached
        // pixels.
        mFinalMask = bmp.copy(bmp.getConfig(), true);

        // One int per mask pixel, stored row by row with the mask width as stride, which is the
        // layout onTouchEvent indexes.
        pixels = new int[mFinalMask.getWidth() * mFinalMask.getHeight()]; //run once and store the values
        mFinalMask.getPixels(pixels, 0, mFinalMask.getWidth(), 0, 0, mFinalMask.getWidth(), mFinalMask.getHeight());
    }

    /******************Mask************************/
	public void setMask(Drawable dr) {
		initMask(dr);
		mFinalMask = makeBitmapMask(mDrawableMask);
		if (mFinalMask != null)
			setFinalMask(mFinalMask); // the touch test reads the mask's pixels
		invalidate();
	}
	
	private void initMask(Drawable dr) {
		if (dr != null) {
			mDrawableMask = dr;
			// An AnimationDrawable calls back this view to redraw each frame.
			if (dr instanceof AnimationDrawable)
				dr.setCallback(this);
		}
	}

	private Bitmap makeBitmapMask(Drawable dr) {
		if (dr != null) {
			// Renders the mask at the view's logical size; myWidth and myHeight must already be
			// positive, because createBitmap throws for a zero size.
			mask = Bitmap.createBitmap((int) myWidth, (int) myHeight, Bitmap.Config.ARGB_8888);
			Canvas mCanvas = new Canvas(mask);
			dr.setBounds(0, 0, (int) myWidth, (int) myHeight);
			dr.draw(mCanvas);
			return mask;
		}
		return null;
	}

	
	private Paint createPaint(boolean anti_alias) {
		// ANTI_ALIAS_FLAG is overridden by setAntiAlias(anti_alias) on the next line, so with
		// false the paint does not anti-alias; bitmap filtering stays on for scaled drawing.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);	
		paint.setAntiAlias(anti_alias);
		paint.setFilterBitmap(true);
		paint.setDither(false);
		return paint;
	}


    /**
     * onPreExecute runs on the UI thread and builds the Img list, doInBackground decodes bitmaps
     * and sets poses, and onPostExecute selects the top photo and hides the progress bar.
     */
    public class InitTask extends AsyncTask<Boolean, Void, Boolean> {
        ArrayList<String> imagesPath = null;
        int[] rez;

        public InitTask(ArrayList<String> images, int[] rez) {
            this.imagesPath = images;
            this.rez = rez;
        }


        protected void onPreExecute() {
            Resources resources = context.getResources();

            if (this.imagesPath != null) {
                // The counter is bumped once before the loop and again after each image, so a
                // fresh view numbers its first batch 1, 2, 3 and each later batch skips one ID.
                nextImageID++;
                if (rez != null) {
                    firstInit = true;
                }

                for (int i = 0; i < this.imagesPath.size(); i++) {
                    // Passing INVALID_ID as the resource makes load take the path branch, and the
                    // path doubles as the characteristic.
                    images.add(new Img(nextImageID, this.imagesPath.get(i), Img.INVALID_ID, resources, TYPE_PHOTO, this.imagesPath.get(i)));
                    nextImageID++;
                }
            }
            super.onPreExecute();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Boolean doInBackground(Boolean... args) {
            Resources resources = context.getResources();

            int size = images.size();

            ArrayList<Pair> positions = new ArrayList();

            // positions
            if (firstInit && rez != null){

                // A rez value of 0 or less means a single cell spanning the view; the view size
                // falls back to myWidth/myHeight before layout. Example: a 900x600 view with rez
                // {3, 2} gives 300x300 cells.
                imageWidth = rez[0] > 0 ? (getWidth() > 0 ? getWidth() : myWidth) / rez[0] : (getWidth() > 0 ? getWidth() : myWidth);
                imageHeight = rez[1] > 0 ? (getHeight() > 0 ? getHeight() : myHeight) / rez[1] : (getHeight() > 0 ? getHeight() : myHeight);

                // Columns form the outer loop, so positions run down each column first: (150,150),
                // (150,450), (450,150) for the 3x2 example.
                for (int i = 0; i < (rez[0] > 0 ? rez[0] : 1); i++)
                    for (int j = 0; j < (rez[1] > 0 ? rez[1] : 1); j++) {
                        positions.add(new Pair<Integer, Integer>((int) (imageWidth / 2 + i * imageWidth), (int) (imageHeight / 2 + j * imageHeight)));
                    }

                lookAtLastValues = true;

                // Only as many images as there are cells get loaded; any extra Img keeps a null
                // drawable.
                for (int i = 0; i < size; i++) {
                    if (positions.size() > i){
                        lookAtLastValues = true;
                        // The cell centre is handed to load through the static fields, so each
                        // load has to finish before the next position is written.
                        lastX = (int) positions.get(i).first;
                        lastY = (int) positions.get(i).second;
                        images.get(i).load(resources);
                    }
                }

            }
            else{
                for (int i = 0; i < size; i++) {
                    images.get(i).load(resources);
                }
            }

            // Cleared after loading so later setPos calls enforce the margin and scale limits.
            firstInit = false;

            return true;

        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (images.size() > 0){
                // Brings the last photo to the top, copies its pose into the last* fields and
                // notifies the listener; editorActivity must be set before this runs.
                selectLastImageByType(Img.TYPE_PHOTO);
            }
            invalidate();
            editorActivity.progressBar.setVisibility(View.GONE);
            editorActivity.progressBar.clearAnimation();
        }

        @Override
        protected void onCancelled() {
        }
    }

    /******************DRAW********************************/
    protected void onDraw(Canvas canvas) {

        // Photos are painted in list order, so the last entry, which selection moves to the end,
        // ends up on top.
        super.onDraw(canvas);

        if (images != null) {
            int size = images.size();
            for (int i = 0; i < size; i++) {
                if (images.get(i).resourceType == TYPE_PHOTO) images.get(i).draw(canvas);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
		// Drawing into its own layer lets DST_IN blend against this view's pixels rather than
		// whatever lies behind the view.
		setLayerType(View.LAYER_TYPE_HARDWARE, mPaint);

		// dispatchDraw runs after onDraw in View.draw, so the photos are already on the canvas
		// when the mask is applied.
		super.dispatchDraw(canvas);

		if (mFinalMask != null && mPaint != null) {
			// DST_IN keeps existing pixels only where the mask has alpha, scaled by that alpha;
			// the mode is cleared afterwards so mPaint stays a plain paint.
			mPaint.setXfermode(mPorterDuffXferMode);
			canvas.drawBitmap(mFinalMask, 0, 0, mPaint);
			mPaint.setXfermode(null);
		}
	}

	private Bitmap bitmap;
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (firstCanvasInit){
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(bitmap);
			firstCanvasInit = false;
		}
	}

	/**
	 * Cycles UIMode 1 → 2 → 0 → 1: rotate with uniform scale, then anisotropic scale without
	 * rotation, then uniform scale without rotation.
	 */
	public void trackballClicked() {
		UIMode = (UIMode + 1) % 3;
		invalidate();
	}
	/******************TOUCH********************************/
	@Override
	public boolean onTouchEvent(MotionEvent event) {

        // Only the first pointer is used for the mask hit test.
        final int e_x = (int)event.getX(0);
        final int e_y = (int)event.getY(0);


		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
            // Row-major index into the cached mask, e.g. mask width 800 and touch (10, 20) gives
            // 20 * 800 + 10 = 16010; mFinalMask and pixels must already exist here.
            int idx = (e_y * mFinalMask.getWidth() + e_x);
			// A pixel value of 0 counts as outside the mask; not consuming ACTION_DOWN means the
			// rest of the gesture is not sent to this view, so a view underneath can take it.
			if (idx < pixels.length && idx >= 0 && pixels[idx] != 0) {
                ((CollageEditorActivity)editorActivity).currCollage = this;
				return multiTouchController.onTouchEvent(event);
			}
			else
				return false;
		default:
			return multiTouchController.onTouchEvent(event);
		}
	}

    /*************************DRAWABLE*******************************/
    @Override
    public Img getDraggableObjectAtPoint(PointInfo touchPoint) {
        int n = this.images.size();

        float x = touchPoint.getX(), y = touchPoint.getY();

        // Searches from the end of the list because later entries are drawn on top, so the visible
        // image under the finger wins.
        for (int i = n - 1; i >= 0; i--) {
            Img im = images.get(i);
            //point inside drawable
            if (im.containsPoint(x,  y)){
                return im;
            }
        }
        return null;
    }

	public boolean isImageSelected(){
		return isImageSelected;
	}

	/**
	 * Linear search by ID; returns null when currentImageId is still -1 or the image was removed.
	 */
	public Img getSelectedImage(){
		for (Img img : images){
			if (img.id == currentImageId)
				return img;
		}

		return null;
	}


	public Img selectLastImage(){
		int n = this.images.size()-1;
		if (n >= 0) {
			Img im = images.get(n);
			currentImageId = im.id;
			if (listener != null)
				listener.onSelectImage(currentImageId);
			// Removing and re-adding the same last entry leaves the order as it was; the pose
			// copied below is what setPos will fall back to if the next move is rejected.
			images.remove(im);
			images.add(im); //add the object at the point where they all are and where the last is the selected one

			if (im.path != null)
				TelmeLix.selectedPath = im.path;

			lastX = im.getCenterX();
			lastY = im.getCenterY();
			lastScaleX = im.getScaleX();
			lastScaleY = im.getScaleY();
			lastAngle = im.getAngle();

			isImageSelected = true;

            return im;
		}
        return null;
	}

	/**
	 * Finds the topmost image of the given type, moves it to the end so it draws on top, and
	 * copies its pose into the shared last* fields.
	 */
	public Img selectLastImageByType(int imgType){
		Img im;
		for (int i = this.images.size() - 1; i >= 0; i--) {
			im = images.get(i);
			if (im.resourceType == imgType){
				currentImageId = im.id;
				if (listener != null)
					listener.onSelectImage(currentImageId);
				images.remove(im);
				images.add(im); //add the object at the point where they all are and where the last is the selected one

				if (im.path != null)
					TelmeLix.selectedPath = im.path;

				lastX = im.getCenterX();
				lastY = im.getCenterY();
				lastScaleX = im.getScaleX();
				lastScaleY = im.getScaleY();
				lastAngle = im.getAngle();

				isImageSelected = true;

                return im;
			}
		}
        return null;
	}

	@Override
	public void selectObject(Img img, PointInfo touchPoint) {
		// Records the touch point even when img is null, so a tap on empty space only triggers a
		// redraw.
		currTouchPoint.set(touchPoint);
		if (img != null){ //point inside drawable
			currentImageId = img.id;
			if (listener != null)
				listener.onSelectImage(currentImageId);
			images.remove(img);
			images.add(img);

			if (img.path != null)
				TelmeLix.selectedPath = img.path;

			// Copying this image's own pose matters because setPos reverts a rejected move to
			// these values; without it the image would jump to another image's pose.
			lastX = img.getCenterX();
			lastY = img.getCenterY();
			lastScaleX = img.getScaleX();
			lastScaleY = img.getScaleY();
			lastAngle = img.getAngle();

			isImageSelected = true;

			if (img.resourceType == Img.TYPE_PHOTO){
				TelmeLix.selectedPath = img.path;

				// Photo selections also update the editor footer through editorActivity, which
				// must be set.
				EditorActivity.permissionToCloseTextOptions = true;
				editorActivity.populatePhotoFooter();
			}
		}

		invalidate();
	}

	public Img getLastImage(){
		if (this.images.size() > 0)
			return this.images.get(this.images.size()-1);
		return null;
	}

	public Img getLastImageByType(int imgType){
		for (int i = this.images.size() - 1; i >= 0; i--) {
			if (this.images.get(i).resourceType == imgType)
				return this.images.get(i);
		}
		return null;
	}

	public void removeLastImage(){
		if (images != null && images.size() > 0) {
			images.get(images.size() - 1).unload();
			images.remove(images.size() - 1);
			invalidate();
		}
	}

    /**
     * Compares by reference, so only that exact Img instance is unloaded and removed; no redraw is
     * requested here.
     */
    public void removeImage(Img imgToDel){
		Img im;
		for (int i = this.images.size() - 1; i >= 0; i--) {
			im = this.images.get(i);
			if (im == imgToDel){
				this.images.get(i).unload();
				this.images.remove(i);
				break;
			}
		}
    }

	public void removeAllImages(){
		if (images != null) {
			unloadImages();
			images.clear();
		}
	}


    //remove it from the list of the app
	public void removeLastImageByType(int imgType){
		for (int i = this.images.size() - 1; i >= 0; i--) {
			if (this.images.get(i).resourceType == imgType){
                if (imgType != Img.TYPE_TEXT)
				    this.images.get(i).unload();
				this.images.remove(i);
				invalidate();
				break;
			}
		}
	}

	/***get selected img*****/
	@Override
	public void getPositionAndScale(Img img, PositionAndScale objPosAndScaleOut) {
		// The uniform-scale flag is on when the anisotropic bit is clear, and the uniform scale is
		// the mean of both axes, e.g. scaleX 1.2 and scaleY 0.8 give 1.0; rotation is enabled only
		// when the rotate bit is set.
		objPosAndScaleOut.set(img.getCenterX(), img.getCenterY(), (UIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
				(img.getScaleX() + img.getScaleY()) / 2, (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0, img.getScaleX()
				, img.getScaleY(), (UIMode & UI_MODE_ROTATE) != 0,
				img.getAngle());
	}

	/***img position change*****/
	@Override
	public boolean setPositionAndScale(Img img, PositionAndScale newImgPosAndScale, PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);
		// Returns setPos's result, which is false when the move broke a margin or scale limit and
		// the image was reset to the last accepted pose.
		boolean ok = img.setPos(newImgPosAndScale);
		if (ok) {
			invalidate();

		}
		return ok;
	}

	@Override
	public void nothingSelected() {
		// The listener still receives the ID of the previously selected image, not -1.
		if (listener != null)
			listener.onSelectImage(currentImageId);

		isImageSelected = false;
		invalidate();
	}

	/******************IMAGE ************************************/
	public class Img {

		/**
		 * angle is in radians (draw and containsPoint convert it to degrees); minX..maxY is the
		 * unrotated box around the centre.
		 */
		public float angle, centerX, centerY, scaleX, scaleY, minX, minY, maxX, maxY;
		public Drawable drawable;
		public Bitmap b;
		public Bitmap nativeBitmap;
		private int resourceId;
		/**
		 * A resourceId greater than 0 makes load(Resources) decode a packaged resource; this value
		 * sends it down the path branch.
		 */
		private final static int INVALID_ID = -1;
		private int id;
		private boolean firstLoad;
		public int width, height, displayWidth, displayHeight;
		public int filterPosition = 38;
		public String path;

		public final static int TYPE_PHOTO = 1;
		public final static int TYPE_TEXT = 4;
		public int resourceType;

		/**
		 * For photos created by InitTask this holds the same path string; unload sets it to null.
		 */
		public Object characteristic;

		public boolean flipX, flipY;

		public Img(int id, String path, int resId, Resources res, int resType, Object characteristic) {
			firstLoad = true;
			this.id = id;
			this.path = path;
			this.resourceId = resId;
			this.resourceType = resType;
			this.characteristic = characteristic;
			flipX = flipY = false;
			nativeBitmap = null;
			filterPosition = 38;
			getMetrics(res);
		}

		public boolean isFlipY(){
			return this.flipY;
		}

		public boolean isFlipX(){
			return this.flipX;
		}


		/**
		 * Orders the screen sides by orientation, so a 1080x2400 screen gives 1080x2400 in
		 * portrait and 2400x1080 in landscape whatever order the metrics report.
		 */
		private void getMetrics(Resources res){
			DisplayMetrics metrics = res.getDisplayMetrics();

			displayWidth = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.max(metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels, metrics.heightPixels);
			displayHeight = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.min(metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels, metrics.heightPixels);

		}

		public Img(int id, Bitmap bmp, int resId, Resources res, int resType, Object characteristic) {
			firstLoad = true;
			this.id = id;
			this.b = bmp;
			this.resourceId = resId;
			this.resourceType = resType;
			this.characteristic = characteristic;
			flipX = flipY = false;
			nativeBitmap = null;
			firstLoad = true;
			filterPosition = 38;
			getMetrics(res);
		}

		public void load(Resources res) { //for local images
			if (firstLoad) {

				getMetrics(res);

				if (resourceId > 0) { //is from inside the package
					// Decode target is 250 * scale rounded, e.g. scale 3 gives (int)(750.5) = 750;
					// the gallery branch uses 125 * scale, i.e. 375.
					b = ImageHelper.decodeSampledBitmapFromResource(res, resourceId, (int)(250 * scale + 0.5f), (int)(250 * scale + 0.5f));
					if (path != null){ //check for rotation - path exists
						b = ExifUtil.rotateBitmap(context, path, b);
					}
				//from gallery
				} else {
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
						b = ImageHelper.decodeSampledBitmapFromResource(Uri.parse(path), getContext(), (int)(125 * scale + 0.5f), (int)(125 * scale + 0.5f));
					else
						b = ImageHelper.decodeSampledBitmapFromResource(path, (int)(125 * scale + 0.5f), (int)(125 * scale + 0.5f));
					if (path != null){ //check for rotation - path exists
                        b = ExifUtil.rotateBitmap(context, path, b);
                    }
				}
				drawable = new BitmapDrawable(getResources(), b);
				this.width = drawable.getIntrinsicWidth();
				this.height = drawable.getIntrinsicHeight();

				float setX = myWidth / 2, setY = myHeight / 2;

				float newScale = 1;

                // Grows by 10% until both sides cover the cell, then shrinks by 0.5% while both
                // still exceed it. Example: 100x200 in a 300x300 cell grows to about 3.14 and
                // shrinks to near 3.0, giving about 300x600; the longer side overhangs the cell.
                if (firstInit && width > 0 && height > 0){
                    while (width * newScale < imageWidth || height * newScale < imageHeight)
                        newScale = (float)(newScale * 1.1);
                    while (width * newScale > imageWidth && height * newScale > imageHeight)
                        newScale = (float)(newScale - newScale * 0.005);
                }

				firstLoad = false;
				// During grid layout the image goes to its cell centre at the fit scale with no
				// rotation; otherwise the last pose is reused, or the image is centred.
				if (firstInit && lookAtLastValues){
					setPos(lastX, lastY, newScale, newScale, 0);
					lookAtLastValues = false;
				}
				else if (lookAtLastValues){
					setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
					lookAtLastValues = false;
				}
				else{
					setPos(setX, setY, newScale, newScale, 0);
				}
			}
		}

		/**
		 * Takes bmp as is; the Img then owns it and recycles it in unload. The centre comes from
		 * EditorActivity.centerContainer's layout params, so those must be set.
		 */
		public void load(Bitmap bmp){ //for created images
			if (firstLoad){
                b = bmp;
				drawable = new BitmapDrawable(getResources(), b);
				this.width = drawable.getIntrinsicWidth();
				this.height = drawable.getIntrinsicHeight();

				float setX = EditorActivity.centerContainer.getLayoutParams().width / 2;
				float setY = EditorActivity.centerContainer.getLayoutParams().height / 2;

				firstLoad = false;
				if (lookAtLastValues){
					setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
					lookAtLastValues = false;
				}
				else{
					setPos(setX, setY, 1, 1, 0);
				}
			}
		}

		/**
		 * The path parameter hides the field, so this decodes the given path at 180 * scale
		 * without storing it.
		 */
		public void load(String path){
			if (firstLoad){
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    b = ImageHelper.decodeSampledBitmapFromResource(Uri.parse(path), getContext(), (int)(180 * scale + 0.5f), (int)(180 * scale + 0.5f));
                else
                    b = ImageHelper.decodeSampledBitmapFromResource(path, (int)(180 * scale + 0.5f), (int)(180 * scale + 0.5f));
                if (path != null){ //check for rotation - path exists
                    b = ExifUtil.rotateBitmap(context, path, b);
                }
                drawable = new BitmapDrawable(getResources(), b);
                this.width = drawable.getIntrinsicWidth();
                this.height = drawable.getIntrinsicHeight();

                float setX = myWidth / 2, setY = myHeight / 2;

                float newScale = 1;

                // Caps the width at a third of the view, e.g. myWidth 900 and width 450 give 300 /
                // 450 ≈ 0.67.
                if (width > myWidth / 3)
                    newScale = (myWidth / 3) / width;

                firstLoad = false;
                if (lookAtLastValues){
                    setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
                    lookAtLastValues = false;
                }
                else{
                    setPos(setX, setY, newScale, newScale, 0);
                }
			}
		}

		/**
		 * Once unloaded, firstLoad stays false, so load calls do nothing and draw only logs a null
		 * drawable.
		 */
		public void unload() {
			drawable = null;
			if (b != null){
				b.recycle();
				b = null;
			}
			if (nativeBitmap != null){
				nativeBitmap.recycle();
				nativeBitmap = null;
			}
            characteristic = null;
		}

		/**
		 * Outside anisotropic mode both axes get the controller's single uniform scale.
		 */
		public boolean setPos(PositionAndScale newImagePos) {
			return setPos(newImagePos.getXOff(), newImagePos.getYOff(),
					(UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ?  newImagePos.getScaleX() : newImagePos.getScale(),
					(UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ?  newImagePos.getScaleY() : newImagePos.getScale(),
					newImagePos.getAngle());
		}
		
		public boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {
			// width / 2 is integer division before scaling, so an odd width such as 375 gives a
			// half-extent of 187 * scaleX.
			float newImageWidth = width / 2 * scaleX, newImageHeight = height / 2 * scaleY;
			float _minX = centerX - newImageWidth, _minY = centerY - newImageHeight, _maxX = centerX + newImageWidth, _maxY = centerY + newImageHeight;
			float myStartX = 0, myStartY = 0, myEndX =  myWidth, myEndY = myHeight;

			// Rejects a box that leaves less than SCREEN_MARGIN on screen; with myWidth 900 and
			// margin 98 that is minX > 802 or maxX < 98. TelmeLix.changeAspect lifts this check,
			// and firstInit skips it.
			if (!firstInit &&
					(_minX > myEndX - SCREEN_MARGIN || _maxX < myStartX + SCREEN_MARGIN || _minY > myEndY - SCREEN_MARGIN || _maxY < myStartY + SCREEN_MARGIN)){
				if (!TelmeLix.changeAspect){
                    this.centerX = lastX;
                    this.centerY = lastY;
                    this.scaleX = lastScaleX;
                    this.scaleY = lastScaleY;
                    this.angle = lastAngle;
                    return false;
                }
			}
			
			// Outside grid layout, scales below 0.1 or above 3 are rejected and the image returns
			// to the last accepted pose, even when changeAspect is set.
			if (scaleX > 3 && !firstInit || scaleY > 3 && !firstInit 
					|| scaleX < 0.1 && !firstInit || scaleY < 0.1 && !firstInit ){
				this.centerX = lastX;
				this.centerY = lastY;
				this.scaleX = lastScaleX;
				this.scaleY = lastScaleY;
				this.angle = lastAngle;
				return false;
			}


			// An accepted pose becomes the shared fallback for the next rejected move.
			lastX = centerX;
			lastY = centerY;
			lastScaleX = scaleX;
			lastScaleY = scaleY;
			lastAngle = angle;
			this.centerX = centerX;
			this.centerY = centerY;
			this.scaleX = scaleX > 3 ? 3 : scaleX;
			this.scaleY = scaleY > 3 ? 3 : scaleY;
			this.angle = angle;
			minX = _minX;
			minY = _minY;
			maxX = _maxX;
			maxY = _maxY;
			return true;
		}

		/**
		 * Rotates the point backwards around the rectangle's centre and tests it against the
		 * unrotated rectangle, which is the same as testing the rotated one.
		 */
		public boolean pointInRotatedRect(float[] point, RectF r, float angle) {
			Matrix mtx = new Matrix();

			// Works on a copy so the caller's array is left as it was.
			float[] pointClone = Arrays.copyOf(point, 2);
			mtx.setRotate(angle, r.centerX(), r.centerY());

			Matrix mtxInv = new Matrix();

			if (mtx.invert(mtxInv)) {
				mtxInv.mapPoints(pointClone);

				return inclusiveContains(r, pointClone[0], pointClone[1]);
			}
			return false;
		}

		/**
		 * Points on every edge count as inside, unlike RectF.contains, which excludes the right
		 * and bottom edges.
		 */
		public boolean inclusiveContains(RectF r, float x, float y) {
			if (x > r.right || x < r.left || y > r.bottom || y < r.top) {
				return false;
			}
			return true;
		}

		
		/* Check if point is inside img */
		public boolean containsPoint(float scrnX, float scrnY) {
			// Converts radians to the degrees Matrix expects, e.g. π / 2 becomes 90.
			return pointInRotatedRect(new float[]{scrnX,  scrnY}, new RectF(minX, minY, maxX, maxY), (float)(angle * 180.0f / Math.PI));
		}

		/**************************************************************/
		/*																			*/
		/*							 Draw img							     */
		/*																			*/
		/**************************************************************/
		public void draw(Canvas canvas) {
			if (drawable != null){
				// save and restore keep this image's rotation from carrying over to the next image
				// drawn on the canvas.
				canvas.save();
				float px = (maxX + minX) / 2.0f, py = (maxY + minY) / 2.0f;
				drawable.setBounds((int)minX, (int)minY, (int)maxX, (int)maxY);

				// Rotating about the box centre turns the image in place; the bounds stay the
				// unrotated box from setPos.
				canvas.translate(px, py);
				canvas.rotate(angle * 180.0f / (float)Math.PI);
				canvas.translate(-px, -py);

				drawable.draw(canvas);
				canvas.restore();
			}
			else{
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


	}


	/**
	 * Gets the ID of the selected image on each selection, and the previous ID when nothing is
	 * selected.
	 */
	public interface OnSelectInterface {

		public void onSelectImage(int id);

	}

}
