/*
 * A custom View that holds a list of images, lets the user drag, scale and rotate them through a
 * MultiTouchController, and draws them clipped by an optional mask. Images are added in bulk
 * through init, which runs an InitTask. Its onPreExecute creates Img entries on the UI thread. Its
 * doInBackground decodes them and, when a grid is given, places each at the center of a grid cell.
 * Its onPostExecute selects the top photo and hides the activity's progress bar. Static fields
 * lastX, lastY, lastScaleX, lastScaleY, lastAngle and lookAtLastValues are shared by loading,
 * selection and setPos: selection records an image's transform there, setPos rolls back to them on
 * a rejected move and overwrites them on an accepted one. Drawing runs onDraw for photo images,
 * then dispatchDraw masks the result with DST_IN.
 */
package com.telmeLix.helpers.blender;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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

import com.telmeLix.BlenderEditorActivity;
import com.telmeLix.EditorActivity;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.MultiTouchController;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The list order of images is the drawing order, so the last entry is on top; hit testing and
 * selection both treat the end of the list as topmost.
 */
public class BlenderArea extends View implements MultiTouchController.MultiTouchObjectCanvas<BlenderArea.Img> {

	public static final int TYPE_PHOTO = 1;
	/**
	 * Static, so it is shared by every BlenderArea: once any instance has built its backing bitmap
	 * in onSizeChanged, later instances and later size changes skip that step.
	 */
	public static boolean firstCanvasInit = true;
	public Canvas mCanvas;
	/**
	 * Computes scale before any image is loaded, because Img.load sizes its decode targets from
	 * it.
	 */
	public BlenderArea(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setScale();
		mPaint = createPaint(false);
	}

	public void setEditorActivity(EditorActivity editorActivity) {
		this.editorActivity = editorActivity;
	}

	EditorActivity editorActivity;

	Context context;
	public float myWidth;
	Bitmap mask;

	/**
	 * Overwritten by setScale with a tenth of the screen width minus 10, for example 1080 / 10 -
	 * 10 = 98 px; setPos rejects moves that leave less than this margin of the image on screen.
	 */
	private static float SCREEN_MARGIN = 100f;

	/**
	 * Chains through the two-argument and then the three-argument constructor, so setScale and
	 * createPaint run more than once with the same results.
	 */
	public BlenderArea(Context context) {
		this(context, null);
		this.context = context;
		mPaint = createPaint(false);
	}
	/**
	 * Receives the current image id both when an image becomes selected and when the selection is
	 * cleared.
	 */
	public interface OnSelectInterface {
		void onSelectImage(int id);
	}
	OnSelectInterface listener;
	public void setListener(OnSelectInterface listener) {
		this.listener = listener;
	}

	public class InitTask extends AsyncTask<Boolean, Void, Boolean> {
		ArrayList<String> imagesPath;
		/**
		 * Grid size: rez[0] is the column count across the width, rez[1] the row count down the
		 * height; a value of 0 or less means a single cell on that axis.
		 */
		int[] rez;

		public InitTask(ArrayList<String> imagesPath, int[] rez) {
			this.imagesPath = imagesPath;
			this.rez = rez;
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			Resources res = context.getResources();
			if (images != null) {
				int len = images.size();
				List<Pair<Integer, Integer>> pairs = new ArrayList<Pair<Integer, Integer>>();
				if (firstInit && rez != null) {
					// Falls back to myWidth and myHeight when the view has not been laid out yet;
					// for example, a 1000 px width with rez[0] = 2 gives cells 500 px wide.
					imageWidth = rez[0] > 0 ? ((getWidth() <= 0 ? myWidth : getWidth()) / rez[0]) : (getWidth() <= 0 ? myWidth : getWidth());
					imageHeight = rez[1] > 0 ? ((getHeight() <= 0 ? myHeight : getHeight()) / rez[1]) : (getHeight() <= 0 ? myHeight : getHeight());
					// Pairs are cell centers ordered column by column; with rez {2, 2} and 500 x
					// 400 cells they are (250,200), (250,600), (750,200), (750,600).
					for (int i = 0; i < (rez[0] > 0 ? rez[0] : 1); i++) {
						for (int j = 0; j < (rez[1] > 0 ? rez[1] : 1); j++) {
							pairs.add(new Pair<Integer, Integer>((int) (imageWidth / 2.0f + i * imageWidth), (int) (imageHeight / 2.0f + j * imageHeight)));
						}
					}
					lookAtLastValues = true;
					// Each image is loaded right after lastX and lastY are set to its cell center,
					// and load reads them through lookAtLastValues; in this branch images beyond
					// the number of cells are not loaded.
					for (int i = 0; i < len; i++) {
						if (pairs.size() > i) {
							// Set again for every image because load clears lookAtLastValues after
							// using it.
							lookAtLastValues = true;
							lastX = pairs.get(i).first;
							lastY = pairs.get(i).second;
							images.get(i).load(res);
						}
					}
				} else {
					// Without a grid, each image is placed by load's own rules; images loaded
					// earlier return at once, since load only acts on its first call.
					for (int i = 0; i < len; i++) {
						images.get(i).load(res);
					}
				}
				firstInit = false;
			}
			return true;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the new Img entries exist before
			// decoding starts; nextImageID is advanced once before the loop as well as after each
			// image.
			if (imagesPath != null) {
				nextImageID++;
				// firstInit enables grid placement and fit-to-cell scaling in load and suspends
				// setPos bounds checks until doInBackground clears it.
				if (rez != null)
					firstInit = true;
				if (images != null)
					for (int i = 0; i < imagesPath.size(); i++) {
						// The path doubles as the characteristic, and resource id -1 sends load
						// down its path-decoding branch.
						images.add(new Img(nextImageID, imagesPath.get(i), -1, context.getResources(), TYPE_PHOTO, imagesPath.get(i)));
						nextImageID++;
					}
			}
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Brings the topmost photo to the front and records its transform; setEditorActivity
			// must have been called before init, since the progress bar is reached through
			// editorActivity.
			if (images.size() > 0)
				selectLastImageByType(TYPE_PHOTO);
			invalidate();
			editorActivity.progressBar.setVisibility(View.GONE);
			editorActivity.progressBar.clearAnimation();
		}

		@Override
		protected void onCancelled() {
		}
	}

	public float myHeight;

	public BlenderArea(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
		setScale();
		mPaint = createPaint(false);
	}

	/**
	 * Recycles every bitmap and sets images to null; afterwards only methods that check images for
	 * null, such as onDraw and unloadImages, may be called.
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

	public void setWidth(float myWidth) {
		this.myWidth = myWidth;
	}

	public void setHeight(float myHeight) {
		this.myHeight = myHeight;
	}

	/**
	 * On Honeycomb and later the task runs on the thread pool, so several init calls can decode in
	 * parallel; older versions use plain execute.
	 */
	public void init(ArrayList<String> imagesPath, int[] rez) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new InitTask(imagesPath, rez).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
		} else new InitTask(imagesPath, rez).execute(new Boolean[]{null});
	}

	public int getNumOfImages() {
		return images.size();
	}

	public boolean noImages() {
		return images.size() == 0;
	}

	public ArrayList<Img> images = new ArrayList<Img>();
	public int BLENDER_NUMBER;
	public static boolean isImageSelected;
	int currentImageId = -1;
	int nextImageID = 0;

	public Img getImage(int i) {
		return images.get(i);
	}

	/**
	 * The replaced image is returned without being unloaded, so the caller stays responsible for
	 * its bitmaps.
	 */
	public Img changeImageAt(int i, Img image) {
		Img toReturn = images.get(i);
		images.set(i, image);
		return toReturn;
	}

	public void unloadImages() {
		if (images != null) {
			int len = images.size();
			for (int i = 0; i < len; i++) {
				images.get(i).unload();
			}
		}
	}

	/**
	 * Bitmap.copy creates a separate mutable bitmap, so later changes to the caller's bitmap do
	 * not affect the mask drawn here.
	 */
	public void setFinalMask(Bitmap mask) {
		if (mask != null) {
			mFinalMask = mask.copy(mask.getConfig(), true);
		}
	}

	/**
	 * The drawable is rendered at myWidth x myHeight, so setWidth and setHeight must come first; a
	 * null argument re-renders the previous drawable, or clears the mask if there was none.
	 */
	public void setMask(Drawable mask) {
		initMask(mask);
		mFinalMask = makeBitmapMask(mDrawableMask);
		invalidate();
	}

	private void initMask(Drawable mask) {
		if (mask != null) {
			mDrawableMask = mask;
			if (mask instanceof AnimationDrawable) {
				// The callback lets the animation request invalidation of this view.
				mask.setCallback(this);
			}
		}
	}

	private Bitmap makeBitmapMask(Drawable mask) {
		if (mask != null) {
			// myWidth and myHeight must be at least 1 here, since createBitmap rejects zero sizes.
			this.mask = Bitmap.createBitmap((int) myWidth, (int) myHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(this.mask);
			mask.setBounds(0, 0, (int) myWidth, (int) myHeight);
			mask.draw(canvas);
			return this.mask;
		}
		return null;
	}

	private Paint createPaint(boolean antiAlias) {
		// The flag is overridden by setAntiAlias(antiAlias) right after; bitmap filtering stays on
		// for smoother scaled images.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(antiAlias);
		paint.setFilterBitmap(true);
		paint.setDither(false);
		return paint;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (images != null) {
			int num = images.size();
			for (int i = 0; i < num; i++) {
				if (images.get(i).resourceType == TYPE_PHOTO) {
					images.get(i).draw(canvas);
				}
			}
		}
	}

	private Bitmap bitmap;
	private PorterDuffXfermode mPorterDuffXferMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
	Drawable mDrawableMask;
	Bitmap mFinalMask;
	Paint mPaint;

	@Override
	protected void dispatchDraw(Canvas canvas) {
		setBackgroundColor(Color.TRANSPARENT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Giving the view its own layer makes DST_IN below act only on this view's pixels
			// instead of on whatever lies behind it.
			setLayerType(View.LAYER_TYPE_HARDWARE, mPaint);
		} else {
			setLayerType(View.LAYER_TYPE_SOFTWARE, mPaint);
		}
		super.dispatchDraw(canvas);

		// DST_IN keeps each already drawn pixel scaled by the mask's alpha, so images vanish where
		// the mask is transparent; the xfermode is reset so mPaint, also used as the layer paint,
		// is not left in that mode.
		if (mFinalMask != null && mPaint != null) {
			// Porter-Duff blend
			mPaint.setXfermode(mPorterDuffXferMode);
			canvas.drawBitmap(mFinalMask, 0, 0, mPaint);
			mPaint.setXfermode(null);
		}
	}


	/**
	 * One movable image: the decoded bitmap and its drawable, a transform of center, per-axis
	 * scale and angle in radians, and the bounds minX..maxY of the unrotated scaled image, which
	 * drawing and hit testing use.
	 */
	public class Img {
		public Drawable drawable;
		private int id;
		private boolean firstLoad = true;
		public Bitmap b;
		public boolean flipX;
		public boolean flipY;
		private int resourceId;
		public String path;
		public Bitmap nativeBitmap;
		public int resourceType;
		public Object characteristic;

		public int width, height;

		public int displayWidth;
		public int displayHeight;
		public int filterPosition = 38;

		public boolean isFlipY() {
			return flipY;
		}

		public boolean isFlipX() {
			return flipX;
		}


		private void getMetrics(Resources res) {
			DisplayMetrics dm = res.getDisplayMetrics();
			// In landscape the longer screen side is taken as the width, in portrait as the
			// height.
			displayWidth = (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
					? Math.max(dm.widthPixels, dm.heightPixels)
					: Math.min(dm.widthPixels, dm.heightPixels));
			displayHeight = (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
					? Math.min(dm.widthPixels, dm.heightPixels)
					: Math.max(dm.widthPixels, dm.heightPixels));
		}

		/**
		 * Used with load(Bitmap), which takes the bitmap again as its argument.
		 */
		public Img(int id, Bitmap bitmap, int resource, Resources r, int resourceType, Object characteristic) {
			//reasonably sized bitmap will be passed as argument
			this.id = id;
			this.b = bitmap;
			this.resourceId = resource;
			this.resourceType = resourceType;
			this.firstLoad = true;
			this.characteristic = characteristic;
			this.flipY = false;
			this.flipX = false;
			nativeBitmap = null;
			filterPosition = 38;
			getMetrics(r);
		}

		public Img(int id, String imgPath, int resource, Resources r, int resourceType, Object characteristic) {
			this.id = id;
			this.path = imgPath;
			this.resourceId = resource;
			this.resourceType = resourceType;
			this.characteristic = characteristic;
			this.flipY = false;
			this.flipX = false;
			nativeBitmap = null;
			filterPosition = 38;
			getMetrics(r);
		}

		/**
		 * Does its work only on the first call. A positive resourceId decodes that resource at a
		 * 250 * scale target; otherwise the path is decoded at 125 * scale, parsed as a Uri on
		 * Android N and later. EXIF rotation is applied whenever a path is set.
		 */
		public void load(Resources res) {
			if (firstLoad) {
				getMetrics(res);
				//this method is mandatory as it sets width and height of the image and scale factors
				if (resourceId > 0) {
					// Rounds to the nearest pixel; with scale 3 the target is 250 * 3 + 0.5 =
					// 750.5, cast to 750.
					b = ImageHelper.decodeSampledBitmapFromResource(res, resourceId, (int) (250 * BlenderArea.this.scale + 0.5f), (int) (250 * BlenderArea.this.scale + 0.5f));
					if (path != null)
						b = ExifUtil.rotateBitmap(BlenderArea.this.context, path, b);
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						b = ImageHelper.decodeSampledBitmapFromResource(Uri.parse(path), BlenderArea.this.getContext(), (int) (125 * BlenderArea.this.scale + 0.5f), (int) (125 * BlenderArea.this.scale + 0.5f));
					} else {
						b = ImageHelper.decodeSampledBitmapFromResource(path, (int) (125 * BlenderArea.this.scale + 0.5f), (int) (125 * BlenderArea.this.scale + 0.5f));
					}
					if (path != null)
						b = ExifUtil.rotateBitmap(BlenderArea.this.context, path, b);
				}
				//convert bitmap to drawable
				drawable = new BitmapDrawable(BlenderArea.this.getResources(), b);
				width = drawable.getIntrinsicWidth();
				height = drawable.getIntrinsicHeight();

				//setup scale and center
				float x = BlenderArea.this.myWidth / 2f, y = BlenderArea.this.myHeight / 2f, scale = 1f;
				// Grows the scale by 10% until both sides cover the cell, then shrinks it by 0.5%
				// while both still exceed it. Example: a 100 x 100 image in a 500 x 400 cell grows
				// to about 5.05 (505 px), then shrinks twice to about 4.98, where the width just
				// fits. The width and height checks keep the first loop from running forever on an
				// empty image.
				if (firstInit && width > 0 && height > 0) {
					while ((width * scale < BlenderArea.imageWidth || height * scale < BlenderArea.imageHeight))
						scale *= 1.1;
					while ((width * scale > BlenderArea.imageWidth && height * scale > BlenderArea.imageHeight))
						scale -= (0.005 * scale);
				}
				firstLoad = false;
				// During a grid init the image goes to its cell center at the fitted scale;
				// otherwise a saved transform is restored, or the image is centered in the view
				// unrotated.
				if (firstInit && lookAtLastValues) {
					setPos(lastX, lastY, scale, scale, 0);
					lookAtLastValues = false;
				} else if (lookAtLastValues) {
					setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
					lookAtLastValues = false;
				} else
					setPos(x, y, scale, scale, 0);
			}
		}

		/**
		 * Uses the given bitmap without decoding or EXIF rotation and centers it on
		 * EditorActivity.centerContainer's layout size, halved with integer division.
		 */
		public void load(Bitmap bitmap) {
			if (firstLoad) {
				this.b = bitmap;
				drawable = new BitmapDrawable(BlenderArea.this.getResources(), this.b);
				width = drawable.getIntrinsicWidth();
				height = drawable.getIntrinsicHeight();

				//setup scale and center
				float x = EditorActivity.centerContainer.getLayoutParams().width / 2, y = EditorActivity.centerContainer.getLayoutParams().height / 2, scale = 1f;
				firstLoad = false;
				if (lookAtLastValues) {
					setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
					lookAtLastValues = false;
				} else
					setPos(x, y, scale, scale, 0);
			}
		}

		/**
		 * Decodes at a 180 * scale target, then picks the larger of the two view-to-bitmap ratios
		 * so the image covers the whole view; a 540 x 720 bitmap in a 1080 x 1920 view gets
		 * max(2.0, 2.667) = 2.667.
		 */
		public void load(String path) {
			if (firstLoad) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					b = ImageHelper.decodeSampledBitmapFromResource(Uri.parse(path), BlenderArea.this.getContext(), (int) (180 * BlenderArea.this.scale + 0.5f), (int) (180 * BlenderArea.this.scale + 0.5f));
				} else {
					b = ImageHelper.decodeSampledBitmapFromResource(path, (int) (180 * BlenderArea.this.scale + 0.5f), (int) (180 * BlenderArea.this.scale + 0.5f));
				}
				if (path != null)
					b = ExifUtil.rotateBitmap(BlenderArea.this.context, path, b);
				//convert bitmap to drawable
				drawable = new BitmapDrawable(BlenderArea.this.getResources(), this.b);
				width = drawable.getIntrinsicWidth();
				height = drawable.getIntrinsicHeight();
				//setup scale and center
				float x = BlenderArea.this.myWidth / 2f, y = BlenderArea.this.myHeight / 2f, scale = 1f;
				if (b != null)
					scale = Math.max(BlenderArea.this.myWidth / (float) b.getWidth(),
							BlenderArea.this.myHeight / (float) b.getHeight());
				firstLoad = false;
				if (lookAtLastValues) {
					setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
					lookAtLastValues = false;
				} else
					setPos(x, y, scale, scale, 0);
			}
		}

		/**
		 * Recycles both bitmaps; firstLoad stays false, so load will not decode this Img again and
		 * draw only logs from then on.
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

		public boolean setPos(MultiTouchController.PositionAndScale newImgPosAndScale) {
			// In anisotropic mode each axis takes its own scale from the controller; otherwise
			// both axes take the single uniform scale.
			return setPos(
					newImgPosAndScale.getXOff(),
					newImgPosAndScale.getYOff(),
					(BlenderArea.this.UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ?
							newImgPosAndScale.getScaleX()
							:
							newImgPosAndScale.getScale(),
					(BlenderArea.this.UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ?
							newImgPosAndScale.getScaleY()
							:
							newImgPosAndScale.getScale(),
					newImgPosAndScale.getAngle());
		}


		/**
		 * Bounds of the scaled but unrotated image, kept in step with the transform by setPos.
		 */
		public float minX, maxX, minY, maxY;

		public float angle, centerX, centerY, scaleX, scaleY;

		/**
		 * Outside a first init, a move is rejected when the image would leave less than
		 * SCREEN_MARGIN on screen (unless TelmeLix.changeAspect is set) or when a scale passes 3
		 * or drops below 0.1. A rejection restores the static last values and returns false.
		 * Example with width 400, scale 1, margin 98 and a 1080 px view: center x 1050 gives left
		 * 850 and passes, center x 1200 gives left 1000 > 982 and is rejected.
		 */
		public boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {

			// width / 2 is integer division, so a 401 px image uses 200 * scaleX.
			float ww = (width / 2) * scaleX, wh = (height / 2) * scaleY;
			float left = (centerX - ww), top = (centerY - wh), right = (centerX + ww), bottom = centerY + wh;

			float screenW = myWidth, screenH = myHeight;
			if (!firstInit)
				if (left > screenW - SCREEN_MARGIN || right < SCREEN_MARGIN || top > screenH - SCREEN_MARGIN || bottom < SCREEN_MARGIN)
					if (!TelmeLix.changeAspect) {
						this.centerX = lastX;
						this.centerY = lastY;
						this.scaleX = lastScaleX;
						this.scaleY = lastScaleY;
						this.angle = lastAngle;
						return false;
					}
			if (((scaleX > 3.0f && !firstInit) || (scaleY > 3.0f) && !firstInit) || ((scaleX < 0.1 && !firstInit) || (scaleY < 0.1) && !firstInit)) {
				this.centerX = lastX;
				this.centerY = lastY;
				this.scaleX = lastScaleX;
				this.scaleY = lastScaleY;
				this.angle = lastAngle;
				return false;
			}
			// Accepted values become the shared rollback point; since these fields are static, a
			// later rejection on any Img returns to them.
			lastX = centerX;
			lastY = centerY;
			lastScaleX = scaleX;
			lastScaleY = scaleY;
			lastAngle = angle;

			this.centerX = centerX;
			this.centerY = centerY;
			this.scaleX = scaleX > 3f ? 3f : scaleX;
			this.scaleY = scaleY > 3f ? 3f : scaleY;
			this.angle = angle;
			// Example: width 400, scaleX 1.5, centerX 500 gives w2 = 300, minX = 200, maxX = 800.
			float w2 = width / 2 * scaleX, h2 = height / 2 * scaleY;
			minX = (centerX - w2);
			minY = (centerY - h2);
			maxX = (centerX + w2);
			maxY = (centerY + h2);

			return true;
		}

		/**
		 * Return whether the point is in the rectangle rectOrig rotated by
		 * degrees about its center
		 */
		public boolean pointInRotatedRect(float point[], RectF rectOrig,
		                                  float degrees) {
			Matrix matrix = new Matrix();
			// Works on a copy so the caller's array is not changed by mapPoints.
			float[] copyPoint = Arrays.copyOf(point, 2);
			// Rotating the point back by the inverse lets a plain unrotated rectangle test stand
			// in for a test against the rotated one.
			matrix.setRotate(degrees, rectOrig.centerX(), rectOrig.centerY());

			Matrix inverse = new Matrix();

			if (!matrix.invert(inverse))
				return false;

			inverse.mapPoints(copyPoint);

			return inclusiveContains(rectOrig, copyPoint[0], copyPoint[1]);
		}

		/**
		 * Return whether the given rectangle contains point x, y, edges included.
		 */
		public boolean inclusiveContains(RectF r, float x, float y) {
			if (x > r.right)
				return false;
			if (x < r.left)
				return false;
			if (y > r.bottom)
				return false;
			if (y < r.top)
				return false;
			return true;
		}

		public boolean containsPoint(float scrnX, float scrnY) {

			// Img.angle is in radians while Matrix.setRotate expects degrees.
			return pointInRotatedRect(new float[]{scrnX, scrnY},
					new RectF(minX, minY, maxX, maxY),
					(float) (this.angle * 180 / Math.PI));
		}

		public void draw(Canvas canvas) {
			if (this.drawable != null) {
				// save and restore keep this image's rotation from carrying over to images drawn
				// after it.
				canvas.save();
				float cx = (maxX + minX) / 2.0f, cy = (maxY + minY) / 2.0f;
				drawable.setBounds((int) (minX), (int) (minY), (int) (maxX), (int) (maxY));
				canvas.translate(cx, cy);
				canvas.rotate(this.angle * 180 / (float) Math.PI);
				canvas.translate(-cx, -cy);
				this.drawable.draw(canvas);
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

	/**
	 * The controller calls back into this view to find, select, read and move images.
	 */
	private MultiTouchController<Img> multiTouchController = new MultiTouchController<Img>(this);
	private MultiTouchController.PointInfo currTouchPoint = new MultiTouchController.PointInfo();
	private Paint linePaintTouchPointCircle = new Paint();

	/**
	 * Bit flags: UI_MODE_ROTATE lets the controller track rotation, UI_MODE_ANISOTROPIC_SCALE lets
	 * it scale each axis on its own.
	 */
	private static final int UI_MODE_ROTATE = 1,
			UI_MODE_ANISOTROPIC_SCALE = 2;

	private int UIMode = UI_MODE_ROTATE;


	/**
	 * Cycles the mode through 1, 2, 0 and back to 1: rotate only, per-axis scale only, then
	 * neither; the value 3, both at once, is never reached.
	 */
	public void trackballClicked() {
		UIMode =
				(UIMode + 1) % 3;
		invalidate();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the blender whose number matches the selected one handles touches; the rest return
		// false so the event is not consumed here.
		if (BLENDER_NUMBER == BlenderEditorActivity.WHAT_IS_SELECTED) {
			return multiTouchController.onTouchEvent(event);
		} else {
			return false;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (firstCanvasInit) {
			// Built once per process because firstCanvasInit is static; the bitmap has the view
			// size from this first call.
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(bitmap);
			firstCanvasInit = false;
		}
	}

	@Override
	public Img getDraggableObjectAtPoint(MultiTouchController.PointInfo touchPoint) {
		int len = images.size();
		float x = touchPoint.getX(), y = touchPoint.getY();
		// Walks from the end so the topmost image wins where images overlap; every resource type
		// is tested, not just photos.
		for (int i = len - 1; i >= 0; i--) {
			Img img = images.get(i);
			if (img.containsPoint(x, y))
				return img;
		}
		return null;
	}

	public boolean isImageSelected() {
		return isImageSelected;
	}

	public Img getSelectedImage() {
		for (Img image : images) {
			if (image.id == currentImageId)
				return image;
		}
		return null;
	}

	/**
	 * Re-adding the image keeps it at the end, and its transform becomes the rollback point for
	 * setPos.
	 */
	public Img selectLastImage() {
		int len = images.size();
		int i = len - 1;
		if (i >= 0) {
			Img image = images.get(i);
			currentImageId = image.id;
			if (listener != null)
				listener.onSelectImage(currentImageId);
			images.remove(image);
			images.add(image);
			if (image.path != null)
				TelmeLix.selectedPath = image.path;
			lastX = image.getCenterX();
			lastY = image.getCenterY();
			lastScaleX = image.getScaleX();
			lastScaleY = image.getScaleY();
			lastAngle = image.getAngle();
			isImageSelected = true;
			return image;
		} else
			return null;
	}

	/**
	 * Searches from the top down; moving the match to the end brings it to the front of the
	 * drawing order.
	 */
	public Img selectLastImageByType(int resourceType) {
		for (int i = images.size() - 1; i >= 0; i--) {
			Img image = images.get(i);
			if (image.resourceType == resourceType) {
				currentImageId = image.id;
				if (listener != null)
					listener.onSelectImage(currentImageId);
				images.remove(image);
				images.add(image);
				if (image.path != null)
					TelmeLix.selectedPath = image.path;
				lastX = image.getCenterX();
				lastY = image.getCenterY();
				lastScaleX = image.getScaleX();
				lastScaleY = image.getScaleY();
				lastAngle = image.getAngle();
				isImageSelected = true;
				return image;
			}
		}
		return null;
	}

	@Override
	public void selectObject(Img img, MultiTouchController.PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);
		if (img != null) {
			currentImageId = img.id;
			if (listener != null)
				listener.onSelectImage(currentImageId);
			images.remove(img);
			images.add(img);
			if (img.path != null)
				TelmeLix.selectedPath = img.path;
			lastX = img.getCenterX();
			lastY = img.getCenterY();
			lastScaleX = img.getScaleX();
			lastScaleY = img.getScaleY();
			lastAngle = img.getAngle();
			isImageSelected = true;
			if (img.resourceType == TYPE_PHOTO) {
				// For photos selectedPath is set even when path is null.
				TelmeLix.selectedPath = img.path;
				EditorActivity.permissionToCloseTextOptions = true;
			}
		}

		invalidate();
	}

	public Img getLastImage() {
		if (images.size() > 0)
			return images.get(images.size() - 1);
		else
			return null;
	}

	public Img getLastImageByType(int resourceType) {
		for (int i = images.size() - 1; i >= 0; i--) {
			if (images.get(i).resourceType == resourceType)
				return images.get(i);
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

	/**
	 * Matches by identity and does not invalidate, so the caller must trigger a redraw.
	 */
	public void removeImage(Img img) {
		for (int i = images.size() - 1; i >= 0; i--) {
			if (images.get(i) == img) {
				images.get(i).unload();
				images.remove(i);
				return;
			}
		}
	}

	public void removeAllImages() {
		if (images != null) {
			unloadImages();
			images.clear();
		}
	}

	public void removeLastImageByType(int resourceType) {
		for (int i = images.size() - 1; i >= 0; i--) {
			if (images.get(i).resourceType == resourceType) {
				// Images of type 4 are removed without having their bitmaps recycled.
				if (resourceType != 4) {
					images.get(i).unload();
				}
				images.remove(i);
				invalidate();
				return;
			}
		}
	}

	@Override
	public void getPositionAndScale(Img obj, MultiTouchController.PositionAndScale objPosAndScaleOut) {
		// Reports the average of both scales for uniform mode and each axis for anisotropic mode;
		// the boolean flags tell the controller which of these, and whether the angle, to track
		// for the current UIMode.
		objPosAndScaleOut.set(obj.getCenterX(), obj.getCenterY(), (UIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
				(obj.getScaleX() + obj.getScaleY()) / 2, (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0,
				obj.getScaleX(), obj.getScaleY(), (UIMode & UI_MODE_ROTATE) != 0,
				obj.getAngle());
	}

	@Override
	public boolean setPositionAndScale(Img img, MultiTouchController.PositionAndScale newImgPosAndScale,
	                                   MultiTouchController.PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);
		// The view is redrawn only when setPos accepts the move.
		boolean ok = img.setPos(newImgPosAndScale);
		if (ok)
			invalidate();
		return ok;
	}

	public void addImage(int rez, int ressourceType, Object characteristic) {
		// Decodes the resource synchronously on the calling thread; the pre-increment gives the
		// new image the next free id.
		images.add(new Img(++nextImageID, "", rez, context.getResources(), ressourceType, characteristic));
		images.get(images.size() - 1).load(context.getResources());
		invalidate();
	}

	public boolean addImage(Bitmap bitmap, int ressourceType, Object characteristic) {
		if (images != null) {
			images.add(new Img(++nextImageID, bitmap, 0, context.getResources(), ressourceType, characteristic));
			images.get(images.size() - 1).load(bitmap);
			invalidate();
		}
		return true;
	}

	public static boolean lookAtLastValues = false;
	public void addImage(String path, int ressourceType, Object characteristic) {
		if (images != null) {
			images.add(new Img(++nextImageID, path, -1, context.getResources(), ressourceType, characteristic));
			images.get(images.size() - 1).load(path);
			// Photos are counted only outside a grid init; removeSelected decrements the same
			// counter for photos.
			if (ressourceType == TYPE_PHOTO && !firstInit)
				TelmeLix.NUM_OF_SELECTED_IMAGES++;
			invalidate();
		}
	}

	/**
	 * Finds the image whose id equals currentImageId, unloads and removes it, then clears the
	 * selection.
	 */
	public void removeSelected() {
		if (images != null) {
			for (int i = 0; i < images.size(); i++)
				if (currentImageId == images.get(i).id) {
					if (images.get(i).resourceType == TYPE_PHOTO)
						TelmeLix.NUM_OF_SELECTED_IMAGES--;
					images.get(i).unload();
					images.remove(i);
					nothingSelected();
					return;
				}
		}
	}

	@Override
	public void nothingSelected() {
		if (listener != null)
			listener.onSelectImage(currentImageId);
		isImageSelected = false;
		invalidate();
	}

	public void loadImages(int r[]) {

	}

	private static final float TOUCH_TOLERANCE = 8;
	/**
	 * Static, so every BlenderArea shares one rollback point and one set of cell-placement values.
	 */
	public static float lastX, lastY, lastAngle, lastScaleX = 1f, lastScaleY = 1f;
	/**
	 * Grid cell size computed by InitTask and read by load when fitting an image to its cell.
	 */
	static float imageWidth, imageHeight;
	/**
	 * True only while a grid init is running; it also suspends setPos bounds and scale checks.
	 */
	public boolean firstInit;
	boolean canTouch = true;
	/**
	 * Density multiplier for decode sizes; stays 0 until setScale runs.
	 */
	float scale = 0;

	public void setScale() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Screen diagonal in inches; 1080 x 1920 at 480 dpi gives about 2203 / 480 = 4.6, so scale
		// stays at the density, while diagonals above 6 and 9 inches multiply it by 1.5 and 2.
		double x = Math.sqrt(dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels) / dm.densityDpi;
		scale = dm.density;
		if (x > 9)
			scale *= 2f;
		else if (x > 6)
			scale *= 1.5;
		SCREEN_MARGIN = dm.widthPixels / 10 - 10;
	}

	public int realWidth = 0, realHeight = 0;

	boolean toast = true;

}
