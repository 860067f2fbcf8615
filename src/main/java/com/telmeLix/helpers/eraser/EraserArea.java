/*
 * Hosts a stack of image layers that can be dragged, scaled and rotated, and draws the photo
 * layers onto this view. init runs InitTask, which builds Img entries on the UI thread, decodes
 * them in the background, and then adds the erased bitmap and selects it. During a first init with
 * a grid, each image is fitted to its own grid cell. MultiTouchController drives gestures through
 * the callbacks near the end of the class. The static last* fields carry the most recent accepted
 * position between setPos, the load methods and the selection methods, so one Img can be placed
 * where another was.
 */
package com.telmeLix.helpers.eraser;

import android.annotation.SuppressLint;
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
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.telmeLix.EditorActivity;
import com.telmeLix.EraserEditorActivity;
import com.telmeLix.R;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.MultiTouchController;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * MultiTouchController asks this view which Img is under a touch, reads that Img's position and
 * scale, and then pushes new values back through setPositionAndScale.
 */
public class EraserArea extends View implements MultiTouchController.MultiTouchObjectCanvas<EraserArea.Img> {

	Context context;
	float scale = 0;
	/**
	 * Static and replaced by setScale with widthPixels / 10 - 10 (integer division): a
	 * 1080-pixel-wide screen gives 98. setPos uses it to reject moves that would push a layer
	 * almost fully out of the container.
	 */
	private static float SCREEN_MARGIN = 100;
	/**
	 * onPreExecute sets firstInit when a grid is given. While it is set, load fits each image to
	 * its cell and setPos skips the scale limits. lookAtLastValues tells the next load to use
	 * lastX/lastY instead of the container center, and that load clears it.
	 */
	public static boolean firstInit = false, lookAtLastValues = false;
	/**
	 * Static, so all Img instances share these values. setPos writes them on success and restores
	 * them on rejection, and the selection methods fill them from the chosen image.
	 */
	public static float lastX, lastY, lastScaleX = 1, lastScaleY = 1, lastAngle;
	public static final int TYPE_PHOTO = 1;
	EditorActivity editorActivity;
	/**
	 * Static, so only the first onSizeChanged while it is true allocates the offscreen bitmap.
	 */
	public static boolean firstCanvasInit = true;
	public static boolean isImageSelected = false;
	public int realWidth = 0;
	public int realHeight = 0;

	public interface OnSelectInterface {
		public void onSelectImage(int id);	
	}
	
	OnSelectInterface listener;
	
	public void setEditorActivity(EditorActivity editorActivity) {
		this.editorActivity = editorActivity;
	}
	
	boolean toast = true;

	public void setListener(OnSelectInterface listener) {
		this.listener = listener;
	}

	/**
	 * The diagonal in inches is sqrt(w² + h²) / densityDpi. For 1080x1920 at 480 dpi that is about
	 * 2203 / 480 ≈ 4.6, so scale stays at density. Screens over 6 inches get 1.5x and screens over
	 * 9 inches get 2x. Img.load multiplies its decode targets by this value.
	 */
	public void setScale() {
	
	    DisplayMetrics dm = context.getResources().getDisplayMetrics();
	    double screenInches = Math.sqrt((dm.widthPixels * dm.widthPixels) + (dm.heightPixels * dm.heightPixels)) / dm.densityDpi;
	    
	    scale = dm.density;
	    if (screenInches > 9 ) {
	        scale = dm.density * 2;    
	    }else if (screenInches > 6) {
	        scale = (float) (dm.density * 1.5);
	    }
	    
	    SCREEN_MARGIN = dm.widthPixels / 10 - 10;
	}
	
	public EraserArea(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setScale();
	}

	public EraserArea(Context context) {
		this(context, null);
		this.context = context;
	}

	public EraserArea(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
		setScale();
	}

	/**
	 * Unloads every layer and then sets images to null. onDraw, onTouchEvent, unloadImages and
	 * removeAllImages check for a null list.
	 */
	public void clearWorkArea() {
		unloadImages();
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		images.clear();
		images = null;
	}
	/**
	 * The layout area used for the first-init grid and for centering in load(Bitmap). The caller
	 * must set it before init.
	 */
	public float centerContainerWidth,centerContainerHeight;
	
	public void setCenterContainerWidth(float width) {		
		centerContainerWidth = width ;
	}	
	
	public void setCenterContainerHeight(float height) {		
		centerContainerHeight = height ;
	}

	/**
	 * rez holds the column and row counts, or null to skip grid layout. From Honeycomb on, the
	 * task goes to the thread-pool executor rather than the default serial one.
	 */
	public void init(ArrayList<String> imagesPath, int[] rez) {

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new InitTask( imagesPath,  rez).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
		}else {
			new InitTask(imagesPath, rez).execute((Boolean[]) null);
		}
	}

	
	/**
	 * onPreExecute fills images on the UI thread, so the background step reads a complete list.
	 * onPostExecute adds the erased bitmap and then updates the activity's progress bar.
	 */
	public class InitTask extends AsyncTask<Boolean, Void, Boolean> {

		ArrayList<String> imagesPath;
		int[] rez;
		
		public InitTask(ArrayList<String> imagesPath, int[] rez){
			this.imagesPath = imagesPath;
			this.rez = rez;
		}
		
		@Override
		protected Boolean doInBackground(Boolean... params) {
			Resources r = context.getResources();
			// When firstInit is set and a grid is given, the cell is the container divided by
			// columns and rows. For example, 1000x600 with rez {2,3} gives 500x200 cells, and
			// centers are listed column by column: (250,100), (250,300), (250,500), (750,100), and
			// so on. Images beyond the number of cells are not loaded.
			int count = images.size();
			ArrayList<Pair<Integer, Integer>> arrayList = new ArrayList<Pair<Integer, Integer>>();
			if(firstInit && rez!=null) {
				imageWidth = rez[0]>0?centerContainerWidth/rez[0]:centerContainerWidth;
				imageHeight = rez[1]>0?centerContainerHeight/rez[1]:centerContainerHeight;
				// one grid cell center per image
				for(int i=0; i<(rez[0]>0?rez[0]:1); i++) {
					for(int j=0; j<(rez[1]>0?rez[1]:1); j++) {
						arrayList.add(new Pair<Integer, Integer>((int)(imageWidth/2f+imageWidth*i), (int)(imageHeight/2f + imageHeight*j)));
					}
				}
				// This flag is set again before each load because load clears it after taking
				// lastX/lastY.
				lookAtLastValues = true;
				for (int i = 0; i < count; i++) {
					if(arrayList.size() > i) {
						lookAtLastValues = true;
						lastX = arrayList.get(i).first;
						lastY = arrayList.get(i).second;
						images.get(i).load(r);
					}
				}
			}else {
				for (int i = 0; i < count; i++) {
					images.get(i).load(r);
				}			
			}
			// Cleared after all loads, so later setPos calls enforce the 0.1 to 3 scale range
			// again.
			firstInit = false;
			return true;
		}
		
		@Override
		protected void onPreExecute() {			
			Resources r = context.getResources();
			if (imagesPath != null) {
				// The id is raised once before the loop as well as after each image, so ids have a
				// gap before this batch. A resourceId of -1 makes load(Resources) decode from the
				// path.
				nextImageID++;
				if(rez!=null) {
					firstInit = true;
				}
				for (int i = 0; i < imagesPath.size(); i++) {
					images.add(new Img(nextImageID, imagesPath.get(i), -1, r, TYPE_PHOTO, imagesPath.get(i)));
					nextImageID++;
				}
				bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
			}
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			
			// Cleared first so the erased bitmap is centered at scale 1 rather than placed at the
			// last grid cell. Because it is appended last as a photo, selectLastImageByType picks
			// it.
			lookAtLastValues = false;
			addImage(EraserController.getMyInstance().erasedImage, EraserArea.TYPE_PHOTO, null);
			if(getNumOfImages()>0) {
				selectLastImageByType(EraserArea.TYPE_PHOTO);
			}
			invalidate();
			editorActivity.progressBar.setVisibility(View.GONE);
			editorActivity.progressBar.clearAnimation();
		}

		@Override
		protected void onCancelled() {
			
		}
	}
			
	public void loadImages(int[] rez) {

	}

	/**
	 * One layer. angle is in radians and is converted to degrees for drawing and hit testing.
	 * minX..maxY is the unrotated extent, derived from width, height and scale.
	 */
	public class Img {

		public int id, width, height, displayWidth, displayHeight, resourceType;
		public float centerX, centerY, scaleX, scaleY; // Center point and scale
		public float angle;
		public float minX, minY, maxX, maxY; // Rectangle extent
		public String path;
		public int filterPosition = 38;
		public boolean flipX,flipY;
		public Object characteristic;
		public Bitmap nativeBitmap;
		public Bitmap b;
		private boolean firstLoad = true;
		public Drawable drawable; // Reference to drawable
		
		public boolean isFlipY() {
	    	return flipY;
	    }
	    
	    public boolean isFlipX() {
	    	return flipX;
	    }
	    
		private int resourceId;

		public Img(int id, Bitmap bmp, int ri, Resources res, int type, Object characteristic) {
			this.id = id;
			this.b = bmp;
			this.resourceId = ri;
			this.resourceType = type;
			firstLoad = true;
			this.characteristic = characteristic;
			flipY = false;
			flipX = false;
			nativeBitmap = null;
			filterPosition = 38;
			getMetrics(res);

		}

		public Img(int id, String path, int ri, Resources res, int type, Object characteristic) {
			this.id = id;
			this.path = path;
			this.resourceId = ri;
			this.resourceType = type;
			this.characteristic = characteristic;
			flipY = false;
			flipX = false;
			nativeBitmap = null;
			filterPosition = 38;
			getMetrics(res);

		}
		
		/**
		 * The larger display dimension is used as width in landscape, so 1080x1920 becomes
		 * 1920x1080 when the configuration is landscape.
		 */
		private void getMetrics(Resources res) {
			DisplayMetrics dm = res.getDisplayMetrics();
			displayWidth = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE?Math.max(dm.widthPixels, dm.heightPixels):Math.min(dm.widthPixels, dm.heightPixels);
			displayHeight = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE?Math.min(dm.widthPixels, dm.heightPixels):Math.max(dm.widthPixels, dm.heightPixels);
		}
		
		private int[] pixels;
	    /**
	     * Copies every ARGB pixel into one int array of width * height entries, so a 500x400
	     * bitmap gives 200000 ints. It does nothing for null.
	     */
	    private void setPixels(Bitmap b2) {
	        if (b2 != null) {
	            pixels = new int[b2.getWidth() * b2.getHeight()];
	            b2.getPixels(pixels, 0, b2.getWidth(), 0, 0, b2.getWidth(), b2.getHeight());
	        }
	    }
	    
	    @SuppressLint("NewApi")
		public void load(Resources res) {
			
			// Only the first call decodes. A positive resourceId targets about 250 * scale pixels;
			// otherwise the path is decoded at about 125 * scale, parsed as a Uri from Android N
			// on. EXIF rotation is then applied when a path is set.
			if(firstLoad){
				
				getMetrics(res);
		        
		        if(resourceId>0){
		        	b = ImageHelper.decodeSampledBitmapFromResource(res, resourceId, (int) (scale * 250 + 0.5f), (int) (scale * 250 + 0.5f));
		    		if(path!=null)
		                b = ExifUtil.rotateBitmap(getContext(), path, b);
		        }else{
		        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		        		b = ImageHelper.decodeSampledBitmapFromResource(Uri.parse(path), getContext(), (int) (scale * 125 + 0.5f), (int) (scale * 125 + 0.5f));
		        	else
		        		b = ImageHelper.decodeSampledBitmapFromResource(path, (int) (scale * 125 + 0.5f), (int) (scale * 125 + 0.5f));
		    		if(path!=null)
		                b = ExifUtil.rotateBitmap(getContext(), path, b);
		        }
		        
		        setPixels(b);
		        
				drawable = new BitmapDrawable(getResources(), b);
				
				width = drawable.getIntrinsicWidth();
				height = drawable.getIntrinsicHeight();
				
				// Integer division happens on the layout sizes before the conversion to float.
				float centerX = (EditorActivity.centerContainer.getLayoutParams().width / 2);
				float centerY = (EditorActivity.centerContainer.getLayoutParams().height / 2);
				
				// This local value is the fit factor for the grid cell, separate from the view's
				// density-based scale used above.
				float scale = 1;
				
				// Worked example: a 400x300 image with a 500x200 cell grows 1.1, 1.21, 1.331
				// (532x399), at which point both sides reach the cell. It then shrinks by 0.5%
				// while both sides exceed the cell, which takes 13 steps to about 1.247 (width ≈
				// 499). The size check prevents an endless loop on an empty bitmap.
				if(firstInit && width > 0 && height > 0) {
					// grow until the image covers its grid cell, then shrink until it just fits
					while((width*scale < imageWidth || height*scale < imageHeight)) {
						scale *= 1.1;
					}
					
					while((width*scale > imageWidth && height*scale > imageHeight)) {
						scale -= scale*0.005;
					}
				}
				
				firstLoad = false;
				// Placement order: the grid cell at the fitted scale during first init, then the
				// last stored values, and otherwise the container center at the fitted scale.
				if(firstInit && lookAtLastValues) {
					setPos(lastX, lastY, scale, scale, 0.0f);
					lookAtLastValues = false;
				}else {
					if (lookAtLastValues)
					{
						setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
						lookAtLastValues = false;
					}
					else{
						setPos(centerX, centerY, scale, scale, 0.0f);
					}
				}
				
			}
		}

		/**
		 * Uses the given bitmap without decoding or rotating it, and centers it at scale 1 in the
		 * container size passed to this view.
		 */
		public void load(Bitmap bitmap) {
			
			if(firstLoad){
				
				b = bitmap;
				
				drawable = new BitmapDrawable(getResources(), b);
				setPixels(b);
				width = drawable.getIntrinsicWidth();
				height = drawable.getIntrinsicHeight();

				float centerX = centerContainerWidth / 2f;
				float centerY = centerContainerHeight / 2f;

				firstLoad = false;
				if (lookAtLastValues)
				{
					setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
					
					lookAtLastValues = false;
				}
				else
					setPos(centerX, centerY, 1, 1, 0.0f);
				
			}
		}
		
		@SuppressLint("NewApi")
		public void load(String path) {
			
			if(firstLoad){
				
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
					b = ImageHelper.decodeSampledBitmapFromResource(Uri.parse(path), EraserArea.this.getContext(), (int) (scale * 180 + 0.5f), (int) (scale * 180 + 0.5f));
				else
					b = ImageHelper.decodeSampledBitmapFromResource(path, (int) (scale * 180 + 0.5f), (int) (scale * 180 + 0.5f));
				
				if(path!=null)
					b = ExifUtil.rotateBitmap(EraserArea.this.getContext(), path, b);
				
				drawable = new BitmapDrawable(getResources(), b);
				setPixels(b);
				width = drawable.getIntrinsicWidth();
				height = drawable.getIntrinsicHeight();

				float centerX = (EditorActivity.centerContainer.getLayoutParams().width / 2);
				float centerY = (EditorActivity.centerContainer.getLayoutParams().height / 2);
				// The larger ratio makes the image cover the whole container. For a 1000x600
				// container and a 500x500 image, this is max(2, 1.2) = 2.
				float scale = Math.max((float)EditorActivity.centerContainer.getLayoutParams().width/width, (float)EditorActivity.centerContainer.getLayoutParams().height/height);

				firstLoad = false;
				if (lookAtLastValues)
				{
					setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
					
					lookAtLastValues = false;
				}
				else
					setPos(centerX, centerY, scale, scale, 0.0f);

			}
		}

		public void unload() {
			
			// drawable is dropped before recycling so draw skips this layer instead of drawing a
			// recycled bitmap.
			drawable = null;
			
			if (b != null){
				b.recycle();
				b = null;
			}
			
			if (nativeBitmap != null){
				nativeBitmap.recycle();
				nativeBitmap = null;
			}
			
			if (characteristic != null){
				characteristic = null;
			}
					
		}

		public boolean setPos(MultiTouchController.PositionAndScale newImgPosAndScale) {
			// In anisotropic mode the separate x and y scales are used; otherwise the single
			// uniform scale is applied to both axes.
			return setPos(newImgPosAndScale.getXOff(), newImgPosAndScale.getYOff(), (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale.getScaleX() : newImgPosAndScale.getScale(),
					(UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale.getScaleY() : newImgPosAndScale.getScale(), newImgPosAndScale.getAngle());
		}

		public boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {

			// width / 2 is integer division, so a 401-pixel width gives 200. With width 400,
			// scaleX 1.5 and centerX 500, ws is 300 and the extent is 200..800.
			float ws = (width / 2) * scaleX;
			float hs = (height / 2) * scaleY;

			float newMinX = centerX - ws;
			float newMinY = centerY - hs;

			float newMaxX = centerX + ws;
			float newMaxY = centerY + hs;

			// A move is out when the layer lies almost entirely beyond an edge. In a 1000-wide
			// container with a 98 margin, minX above 902 or maxX below 98 counts as out.
			boolean out = newMinX > (EditorActivity.centerContainer.getLayoutParams().width - SCREEN_MARGIN) ||

			newMaxX < SCREEN_MARGIN ||

			newMinY > (EditorActivity.centerContainer.getLayoutParams().height - SCREEN_MARGIN) ||

			newMaxY < SCREEN_MARGIN;

			if(TelmeLix.changeAspect) {
				out = false;
			}
			
			// A rejected move restores the shared last values and returns false, so
			// setPositionAndScale does not redraw. The scale range applies only after first init.
			if (out ||
					(scaleX > 3.0f && !firstInit) || (scaleY > 3.0f && !firstInit) || (scaleX < 0.1f && !firstInit) || (scaleY < 0.1f && !firstInit)) {
				
				this.centerX = lastX;
				this.centerY = lastY;
				this.scaleX = lastScaleX;
				this.scaleY = lastScaleY;
				this.angle = lastAngle;
				return false;
			}
			
			// Saving the values here lets the next rejection revert to this accepted state.
			lastX = centerX;
			lastY = centerY;
			lastScaleX = scaleX;
			lastScaleY = scaleY;
			lastAngle = angle;
			this.centerX = centerX;
			this.centerY = centerY;

			if (scaleX > 3.0f)
				this.scaleX = 3.0f;
			else
				this.scaleX = scaleX;
			
			if (scaleY > 3.0f)
				this.scaleY = 3.0f;
			else
				this.scaleY = scaleY;

			this.angle = angle;

			minX = newMinX;
			minY = newMinY;
			maxX = newMaxX;
			maxY = newMaxY;

			return true;
		}

		/** Check if given point lies in the rectangle rotated by rot degrees around its center */
		public boolean pointInRotatedRect(float tm[], RectF bound, float rot) {

			// The touch point is rotated back around the rectangle's center, so a plain
			// axis-aligned test works. The copy leaves the caller's array unchanged.
			Matrix transf = new Matrix();
			float rotatedTouchCoords[] = Arrays.copyOf(tm, 2);
			transf.setRotate(rot, bound.centerX(), bound.centerY());
			Matrix inverse = new Matrix();
			if (!transf.invert(inverse))
				return false;
			inverse.mapPoints(rotatedTouchCoords);
			
			return inclusiveContains(bound, rotatedTouchCoords[0], rotatedTouchCoords[1]);
			
		}
		
		public boolean inclusiveContains(RectF rectF, float x, float y){
			// Points on the right and bottom edges count as inside, whereas RectF.contains
			// excludes them.
			return !((x > rectF.right) || (x < rectF.left) || (y > rectF.bottom) || (y < rectF.top));
		}

		/** Check if given point hits this object, given the screen position/scale */
		public boolean containsPoint(float scrnX, float scrnY) {
			float tp[] = new float[] { scrnX, scrnY };
			RectF bound = new RectF(minX, minY, maxX, maxY);
			return pointInRotatedRect(tp, bound, (float) (angle * 180.0f / Math.PI));
		}

		/** Draw the object */
		public void draw(Canvas canvas) {
			if (drawable != null) {
				canvas.save();

				float cx = (maxX + minX) / 2;
				float cy = (maxY + minY) / 2;

				// Bounds are truncated to int, and the canvas is rotated about the layer center so
				// the drawable turns in place. save and restore keep the rotation from reaching
				// the next layer.
				drawable.setBounds((int) minX, (int) minY, (int) maxX, (int) maxY);
				canvas.translate(cx, cy);
				canvas.rotate(angle * 180.0f / (float) Math.PI);

				canvas.translate(-cx, -cy);

				drawable.draw(canvas);
				canvas.restore();
				
			}else Log.v("testLog", "drawable null");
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
	 * These type codes are used only for the limit checks and counters in addImage(int, ...).
	 */
	private static final int TYPE_STICKER = 0;
	private static final int TYPE_TEXT = 2;
	private Bitmap bitmap;
	public Canvas mCanvas;
	public Paint bitmapPaint;
	/**
	 * List order is draw order, so later entries are on top. Hit tests scan from the end so the
	 * topmost layer wins.
	 */
	public ArrayList<Img> images = new ArrayList<Img>();
	/**
	 * Holds the id of the selected layer, not its index, and -1 until something is selected.
	 */
	public int currentImageId = -1;
	int nextImageID = 0;
	
	public int getNumOfImages() {
		return images.size();
	}

	public boolean noImages() {
		return images.size() == 0;
	}
	
	public Img getImage(int index) {
		return images.get(index);
	}
	
	/**
	 * Replaces the entry without unloading the old one and returns it, so the caller must release
	 * its bitmaps.
	 */
	public Img changeImageAt(int index, Img newImg) {
		Img res = images.get(index);
		images.set(index, newImg);
		return res;
	}
	
	public void unloadImages() {
		if (images != null) {
			int count = images.size();
			for (int i = 0; i < count; i++)
				images.get(i).unload();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (images != null) {
			int n = images.size();
			// Only photo layers are drawn, although hit tests consider every layer.
			for (int i = 0; i < n; i++)
				if(images.get(i).resourceType == TYPE_PHOTO)
					images.get(i).draw(canvas);
		}
	}
		
	private MultiTouchController<Img> multiTouchController = new MultiTouchController<EraserArea.Img>(this);

	// ---------------- Pointer(s) handling stuff -------------


	private MultiTouchController.PointInfo currTouchPoint = new MultiTouchController.PointInfo();
	/**
	 * Bit flags: trackballClicked cycles UIMode through 0 (uniform scale only), 1 (rotate) and 2
	 * (anisotropic scale, no rotation).
	 */
	private static final int UI_MODE_ROTATE = 1, UI_MODE_ANISOTROPIC_SCALE = 2;

	private int UIMode = UI_MODE_ROTATE;

	public void trackballClicked() {
		UIMode = (UIMode + 1) % 3;
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float x = event.getX(); // Pointer location
		float y = event.getY();
		
		if(event.getAction() == MotionEvent.ACTION_DOWN && images != null) {
			for (int i = images.size() - 1; i >= 0; i--) {
				Img obj = images.get(i);
				if (obj.containsPoint(x, y)) {
					return multiTouchController.onTouchEvent(event);
				}
			}
		}
		return multiTouchController.onTouchEvent(event);

	}
	
	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh) {
		super.onSizeChanged(width, height, oldw, oldh);
		// Allocated only once, for the first size seen. A 1080x1500 view takes 1080 * 1500 * 4 =
		// 6,480,000 bytes in ARGB_8888.
		if(EraserArea.this.firstCanvasInit){
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(bitmap);
			EraserArea.this.firstCanvasInit = false;
		}
	}
	
	/**
	 * The grid cell size, written by InitTask.doInBackground and read by Img.load while firstInit
	 * is set.
	 */
	static float imageWidth, imageHeight;
	

	@Override
	public Img getDraggableObjectAtPoint(MultiTouchController.PointInfo touchPoint) {
		// Returns the topmost layer of any type whose rotated rectangle contains the point, or
		// null.
		int n = images.size();
		float x = touchPoint.getX(), y = touchPoint.getY();
		for (int i = n - 1; i >= 0; i--) {
			Img im = images.get(i);
			if (im.containsPoint(x, y))
				return im;
		}
		return null;
	}
	
	public boolean isImageSelected() {
		return isImageSelected;
	}
	
	public Img getSelectedImage() {
		// Matches on currentImageId, so it returns null after the selected layer has been removed.
		for (Img image : images) {
			if(image.id == currentImageId) {
				return image;
			}
		}
		return null;
	}

	public Img selectLastImage(){
		// Also copies the image's position into the last* fields, so a later rejected move reverts
		// to this layer's state.
		int index = images.size() - 1;
		if (index >= 0){
			Img im = images.get(index);
			currentImageId = im.id;
			
			if(listener != null){
				listener.onSelectImage(currentImageId);
			}
						
			if (im.path != null) {
				TelmeLix.selectedPath = im.path;
			}
			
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
	
	public Img selectLastImageByType(int type){
		int index = images.size() - 1;
		// Like selectLastImage, but skips layers of other types, and returns null when none match.
		for (int i = index; i >= 0; i--) {
			Img im = images.get(i);
			if(im.resourceType == type){
				currentImageId = im.id;
				
				if(listener != null){
					listener.onSelectImage(currentImageId);
				}
				
				if (im.path != null) {
					TelmeLix.selectedPath = im.path;
				}
				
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
	public void selectObject(Img img, MultiTouchController.PointInfo touchPoint) {
		
		// With a null img, only the touch point is stored and the view is redrawn. For a photo,
		// being the first of several layers calls selectFirst and any other case calls
		// selectSecond, which requires editorActivity to be an EraserEditorActivity.
		currTouchPoint.set(touchPoint);
		if (img != null) {
			
			currentImageId = img.id;

			if(listener != null){
				listener.onSelectImage(currentImageId);
			}

			if (img.path != null) {
				TelmeLix.selectedPath = img.path;
			}

			lastX = img.getCenterX();
			lastY = img.getCenterY();
			lastScaleX = img.getScaleX();
			lastScaleY = img.getScaleY();
			lastAngle = img.getAngle();
			isImageSelected= true;
			
			if(img.resourceType == TYPE_PHOTO){
				TelmeLix.selectedPath = img.path;
				EditorActivity.permissionToCloseTextOptions = true;
				editorActivity.populatePhotoFooter();
				if(images != null && images.indexOf(img) == 0 && images.size() > 1){
					((EraserEditorActivity) editorActivity).selectFirst();
				} else {
					((EraserEditorActivity) editorActivity).selectSecond();
				}
			}
									
		}
		invalidate();
	}
		
	public Img getLastImage(){
		if(images.size() > 0)
			return images.get(images.size() - 1);
		else return null;
	}
	
	public Img getLastImageByType(int type){
		for (int i = images.size() - 1; i >= 0; i--) {
			if(images.get(i).resourceType == type){
				return images.get(i);
			}
		}
		return null;
	}

	public void removeLastImage() {
		if (images != null && images.size() > 0) {
			images.get(images.size() - 1).unload();
			images.remove(images.size() - 1);
			invalidate();
		}
	}
	
	public void removeImage(Img img) {
		for (int i = images.size() - 1; i >= 0; i--) {
			if (images.get(i) == img) {				
				images.get(i).unload();
				images.remove(i);
				break;
			}
		}
	}
	
	public void removeAllImages() {
		if (images != null) {
			unloadImages();
			images.clear();
		}
	}

	public void removeLastImageByType(int type){
		for (int i = images.size() - 1; i >= 0; i--) {
			if(images.get(i).resourceType == type){
				// Type 4 layers are removed from the list without recycling their bitmaps.
				if(type!=4)
					images.get(i).unload();
				images.remove(i);
				invalidate(); 
				break;
			}
		}
	}
	
	
	@Override
	public void getPositionAndScale(Img img, MultiTouchController.PositionAndScale objPosAndScaleOut) {
		// Uniform scaling is enabled when the anisotropic bit is clear, and its value is the mean
		// of the two scales: 1.2 and 0.8 give 1.0. Rotation is enabled only with the rotate bit.
		objPosAndScaleOut.set(img.getCenterX(), img.getCenterY(), (UIMode & UI_MODE_ANISOTROPIC_SCALE) == 0, (img.getScaleX() + img.getScaleY()) / 2, (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0,
				img.getScaleX(), img.getScaleY(), (UIMode & UI_MODE_ROTATE) != 0, img.getAngle());
	}

	@Override
	public boolean setPositionAndScale(Img img, MultiTouchController.PositionAndScale newImagePosAndScale, MultiTouchController.PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);

		boolean ok = img.setPos(newImagePosAndScale);
		if (ok) {			
			invalidate();			
		}
		return ok;

	}

	public void addImage(int resId, int resourceType, Object characteristic){
		// Limits are per type against shared counters. Only the sticker and photo counters are
		// raised here; the view is not redrawn when a layer is refused.
		if((TelmeLix.NUM_OF_SELECTED_IMAGES >= TelmeLix.MAX_PHOTOS && resourceType == TYPE_PHOTO)
			|| (TelmeLix.NUM_OF_STICKERS >= TelmeLix.MAX_PHOTOS && resourceType == TYPE_STICKER) || (TelmeLix.NUM_OF_TEXT >= TelmeLix.MAX_PHOTOS  && resourceType == TYPE_TEXT)){
			Toast.makeText(context, context.getString(R.string.too_many_photos), Toast.LENGTH_SHORT).show();
		} else {
			nextImageID++;
			// The empty path with a resource id sends load(Resources) down the resource-decoding
			// branch.
			images.add(new Img(nextImageID, "", resId, context.getResources(), resourceType, characteristic));
			images.get(images.size() - 1).load(context.getResources());
			if(resourceType == TYPE_STICKER)
				TelmeLix.NUM_OF_STICKERS++;
			else if (resourceType == TYPE_PHOTO) 
				TelmeLix.NUM_OF_SELECTED_IMAGES ++ ;
			invalidate();
		}
	}
	
	/**
	 * Adds the layer with no limit check and no counter change, and always returns true.
	 */
	public boolean addImage(Bitmap bmp, int resourceType, Object characteristic) {
				
		nextImageID++;
		images.add(new Img(nextImageID, bmp, 0, context.getResources(), resourceType, characteristic));
		images.get(images.size() - 1).load(bmp);
		invalidate();
		return true;
		
	}

	public void addImage(String path, int resourceType, Object characteristic) {
		
		{
			nextImageID++;
			// load(String) scales the image to cover the container unless lookAtLastValues is set.
			images.add(new Img(nextImageID, path, -1, context.getResources(), resourceType, characteristic));
			images.get(images.size() - 1).load(path);
			invalidate();

		}
	}

	public void removeSelected() {
		// Removes only the first layer whose id matches. currentImageId keeps the removed id, and
		// nothingSelected passes that id to the listener.
		for (int i = 0; i < images.size(); i++) {
			if (currentImageId == images.get(i).id) {
				images.get(i).unload();
				images.remove(i);
				nothingSelected();
				break;
			}
		}
	}

	@Override
	public void nothingSelected() {
		// The listener receives currentImageId, which still holds the last selected id, not -1.
		if(listener != null){
			listener.onSelectImage(currentImageId);
		}
		isImageSelected = false;
		invalidate();
	}
	
}
