/*
 * Loads the first image from the "all_path" extra, fits it to the eraser view the first time the
 * window gains focus, and hands the bitmaps to EraserView for brush, area and color editing. Tool
 * buttons switch mode flags on the view, and two seek bars write stroke width and touch offset
 * into static TelmeLix fields that the view also receives. EraserView reports strokes and fills
 * back through EraseInterface; these callbacks push typed records onto the undo and redo lists,
 * which the undo and redo buttons replay by type. Next stores a snapshot of the view in
 * EraserController, then opens a gallery or returns to EraserEditorActivity depending on the
 * static CLICKED_ON_EDIT flag.
 */
package com.telmeLix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.telmeLix.galleries.NewGalleryEraserActivity;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.helpers.AdsHelper;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.eraser.EraserController;
import com.telmeLix.helpers.eraser.EraserView;

import java.util.ArrayList;

public class EraseBackgroundActivity extends Activity implements EraserView.EraseInterface, AdsHelper.AdsHelperListener{
	
	/**
	 * Static and public; setScale overwrites it with a tenth of the screen width minus 10, so a
	 * 1080 px wide screen gives 98.
	 */
	public static int MARGIN = 100;
	private ImageView eraserBackground;
	private EraserView eraserView;
	private ImageView back;
	private ImageView next;
	private ImageView widthTextView;
	private SeekBar widthSeekBar;
	private ImageView offsetTextView;
	private SeekBar offsetSeekBar;
	
	
	/**
	 * The fitted photo, also given to eraserView.startBitmap; stopSelf recycles it when the
	 * activity finishes.
	 */
	Bitmap startBitmap;
	private ImageView erase;
	private ImageView reverseErase;
	private ImageView floodFill;
	private ImageView colorFill;
	private ImageView undo;
	private ImageView redo;
	
	/**
	 * Only element 0 is used: from Android N on it is parsed as a Uri, on older versions it is
	 * passed as a plain file path.
	 */
	public String[] allPath;
	


	/**
	 * Must run before initDrawables and setSeekBars, which dereference these fields.
	 */
	private void findViews(){
		eraserBackground = (ImageView) findViewById(R.id.eraserBackground);
		eraserView = (EraserView) findViewById(R.id.eraserView);
		back = (ImageView) findViewById(R.id.back);
		next = (ImageView) findViewById(R.id.next);
		widthTextView = (ImageView) findViewById(R.id.widthTextView);
		widthSeekBar = (SeekBar) findViewById(R.id.widthSeekBar);
		offsetTextView = (ImageView) findViewById(R.id.offsetTextView);
		offsetSeekBar = (SeekBar) findViewById(R.id.offsetSeekBar);
		erase = (ImageView) findViewById(R.id.erase);
		reverseErase = (ImageView) findViewById(R.id.reverseErase);
		floodFill = (ImageView) findViewById(R.id.floodFill);
		colorFill = (ImageView) findViewById(R.id.colorFill);
		undo = (ImageView) findViewById(R.id.undo);
		redo = (ImageView) findViewById(R.id.redo);
	}
	/**
	 * Drawables are looked up by resource name at run time. Undo and redo start at half alpha
	 * because both history lists are empty; full alpha marks that something can be replayed.
	 */
	private void initDrawables(){
		erase.setImageResource(getResources().getIdentifier("icon_bg_eraser",
				"drawable", getPackageName()));
        erase.setOnClickListener(mOnClickListener);
		
		reverseErase.setImageResource(getResources().getIdentifier("icon_undo_eraser",
				"drawable", getPackageName()));
		reverseErase.setOnClickListener(mOnClickListener);
		
		floodFill.setImageResource(getResources().getIdentifier("icon_select_area",
				"drawable", getPackageName()));
		floodFill.setOnClickListener(mOnClickListener);
		
		colorFill.setImageResource(getResources().getIdentifier("icon_select_color",
				"drawable", getPackageName()));
		colorFill.setOnClickListener(mOnClickListener);
		
		undo.setImageResource(getResources().getIdentifier("icon_undo_button",
				"drawable", getPackageName()));
		undo.setOnClickListener(mOnClickListener);
		
		redo.setImageResource(getResources().getIdentifier("icon_redo_button",
				"drawable", getPackageName()));
		redo.setOnClickListener(mOnClickListener);
		redo.setAlpha(0.5f);
		undo.setAlpha(0.5f);
		
		
		eraserBackground.setImageResource(getResources().getIdentifier("empty_background",
				"drawable", getPackageName()));
		
		
		widthTextView.setImageResource(getResources().getIdentifier("width",
				"drawable", getPackageName()));
		
		offsetTextView.setImageResource(getResources().getIdentifier("offset",
				"drawable", getPackageName()));
		
		back.setImageResource(getResources().getIdentifier("back_btn",
				"drawable", getPackageName()));
		
		next.setImageResource(getResources().getIdentifier("next_btn",
				"drawable", getPackageName()));
		next.setOnClickListener(clickListener);
		back.setOnClickListener(clickListener);
	}
	 /**
	  * Handles only back and next; after either button the static CLICKED_ON_EDIT flag is reset,
	  * so the next visit starts in normal mode.
	  */
	 View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.back:
					// Outside the editor flow back just finishes; inside it, this instance is
					// registered on TelmeLix and EraserEditorActivity is brought forward with
					// REORDER_TO_FRONT instead of starting a new copy.
					if (!EraserController.CLICKED_ON_EDIT) finish();
					else{
						TelmeLix.getInstance().mEraseBackgroundActivity = EraseBackgroundActivity.this;
						Intent result = new Intent(EraseBackgroundActivity.this,EraserEditorActivity.class);
						setResult(RESULT_OK,result);
						result.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(result);
						EraserController.BACK_FROM_EDIT = true;
					}
					EraserController.CLICKED_ON_EDIT = false;
					break;
				case R.id.next:
					// buildDrawingCache redraws the view, so clearing enableDrawCircles here means
					// the snapshot is drawn with that flag off.
					eraserView.enableDrawCircles = false;
					eraserView.invalidate();
					
					EraserController.getMyInstance().erasedImage = getViewBitmap(eraserView);
					NewMainActivity.CURRENT_MAX_SELECT = 1;
					Intent intent = new Intent(EraseBackgroundActivity.this, NewGalleryEraserActivity.class);
					if (!EraserController.CLICKED_ON_EDIT){
						TelmeLix.getInstance().mEraseBackgroundActivity = EraseBackgroundActivity.this;
						startActivity(intent);
					}else{
						TelmeLix.getInstance().mEraseBackgroundActivity = EraseBackgroundActivity.this;
						Intent result = new Intent(EraseBackgroundActivity.this,EraserEditorActivity.class);
						setResult(RESULT_OK,result);
						result.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(result);
						EraserController.BACK_FROM_EDIT = true;
					}
					EraserController.CLICKED_ON_EDIT = false;
					break;
				default:
					break;
				}
				
			}
		};
	/**
	 * Bitmap loading is deferred to onWindowFocusChanged because eraserView has no measured size
	 * yet during onCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erase_background);
		findViews();
		// Registers this activity with the view so its EraseInterface callbacks reach the undo and
		// redo lists.
		eraserView.setMyInstance(this);
		initDrawables();
		setSeekBars();
		allPath=getIntent().getStringArrayExtra("all_path");

	}
	public float scale = 0;
	/**
	 * Starts from display density and enlarges it for big screens: 1080x1920 at 420 dpi has a
	 * diagonal of about 5.2 inches and keeps 2.625, while 1600x2560 at 320 dpi is about 9.4 inches
	 * and becomes 2.0 × 2 = 4.0.
	 */
	public void setScale(){
		DisplayMetrics dm = getResources().getDisplayMetrics();
		DisplayMetrics metrics = dm;


		double wi = (double) metrics.widthPixels / (double) metrics.densityDpi;
		double hi = (double) metrics.heightPixels / (double) metrics.densityDpi;
		double screenInches = Math.sqrt(wi * wi + hi * hi);
		// This local shadows the field; the field is only set once the size adjustment is done.
		float scale = dm.density;



		if (screenInches > 9) scale = scale * 2.0f;
		else if (screenInches > 6)	scale = scale * 1.5f;
		this.scale = scale;
		MARGIN  = dm.widthPixels / 10 - 10;


	}
	/**
	 * onWindowFocusChanged fires on every focus change; this flag limits image loading to the
	 * first one.
	 */
	boolean firstInit = true;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (firstInit){
			setScale();
			firstInit = false;
			Bitmap photoBitmap = null;
			if (allPath==null) allPath=getIntent().getStringArrayExtra("all_path");
			// Requested decode size is 125 × scale rounded, so scale 2.625 asks for 328 × 328.
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)	photoBitmap = ImageHelper.decodeSampledBitmapFromResource(Uri.parse(allPath[0]), EraseBackgroundActivity.this, (int)(125*scale + 0.5f), (int)(125*scale + 0.5f));
			else photoBitmap = ImageHelper.decodeSampledBitmapFromResource(allPath[0], (int)(125*scale + 0.5f), (int)(125*scale + 0.5f));
			if (photoBitmap!=null){
				// Applies the photo's EXIF orientation; a null result leaves the view without an
				// image.
				photoBitmap  = ExifUtil.rotateBitmap(getApplicationContext(), allPath[0], photoBitmap);
				if (photoBitmap!=null){
					// Scale the bitmap to fit the eraser view, keeping its aspect ratio
					int wFinal = photoBitmap.getWidth();
					int hFinal = photoBitmap.getHeight();
					int heightEr = eraserView.getHeight();
					int widthEr = eraserView.getWidth();
					float widthRatio = 1.0f;
					float heightRatio = 1.0f;
					// A photo wider in proportion than the view is fitted by width, otherwise by
					// height: 1000x500 into an 800x1000 view gives ratio 0.8 and an 800x400
					// bitmap.
					if ((wFinal / (float)hFinal) > (widthEr / (float)heightEr)){

						widthRatio = widthEr / (float)wFinal;
						heightRatio = widthRatio;
					}
					else{
						heightRatio = heightEr / (float)hFinal;
						widthRatio = heightRatio;

					}
					photoBitmap = Bitmap.createScaledBitmap(photoBitmap, (int)(wFinal * widthRatio), (int)(hFinal * heightRatio), true);
					// The view and its background share one centered size, so the background lines
					// up exactly behind the image.
					RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((int)(wFinal * widthRatio), (int)(hFinal * heightRatio));
					rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
					eraserView.setLayoutParams(rlp);
					eraserBackground.setLayoutParams(rlp);
					// tmpBitmap is a mutable copy of the photo, and bmpForCanvas is a blank
					// ARGB_4444 bitmap of the same size that the canvas c draws into.
					eraserView.tmpBitmap = photoBitmap.copy(photoBitmap.getConfig(), true);
					eraserView.bmpForCanvas = Bitmap.createBitmap(photoBitmap.getWidth(), photoBitmap.getHeight(), Bitmap.Config.ARGB_4444);
					eraserView.c = new Canvas(eraserView.bmpForCanvas);
					eraserView.startBitmap = photoBitmap;

					// SET CURRENT STROKE WIDTH FOR THE ERASER VIEW .. 
					eraserView.setScratchWidth(TelmeLix.CURRENT_BGD_ERASE_STROKE);

					//INIT THE COLOR FILL BITMAP.. 
					eraserView.colorFlood = Bitmap.createBitmap(photoBitmap.getWidth(), photoBitmap.getHeight(), Bitmap.Config.ARGB_8888);
					eraserView.colorFlood.eraseColor(Color.TRANSPARENT);
					startBitmap = photoBitmap;
					// After refreshing, the erase button is highlighted as the starting tool.
					refreshEraserIfExist(null);
					erase.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected",
							"drawable", getPackageName()));
					reverseErase.setBackgroundColor(Color.TRANSPARENT);

				}

			}
		}
	}
	/**
	 * Marks the view to redraw everything, applies the stored stroke width and invalidates; the
	 * view argument is not read.
	 */
	public void refreshEraserIfExist(View view){
		eraserView.drawAll = true;
		if (!eraserView.eraser)  {
			eraserView.setScratchWidth(TelmeLix.CURRENT_BGD_ERASE_STROKE);
		}
		else eraserView.setScratchWidth(TelmeLix.CURRENT_BGD_ERASE_STROKE);
		selectDrawOrErase();
		eraserView.invalidate();
	}
	private void selectDrawOrErase() {
	}
	/**
	 * Both bars run from 0 to 100; the offset bar starts at 50, its center, which maps to zero
	 * offset.
	 */
	private void setSeekBars(){
		widthSeekBar.setMax(100);																	   
		offsetSeekBar.setMax(100);  																											
		offsetSeekBar.setProgress(offsetSeekBar.getMax()/2);
		widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {


			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int width, boolean fromUser) {
				// Stroke width is the raw progress value, stored statically and pushed to the
				// view.
				TelmeLix.CURRENT_BGD_ERASE_STROKE = width;
				eraserView.setScratchWidth(TelmeLix.CURRENT_BGD_ERASE_STROKE);
				eraserView.invalidate();


			}
		});																			
														
		offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
				// Offset is centered on the middle of the bar and scaled by the view scale
				int x = offsetSeekBar.getProgress() - (offsetSeekBar.getMax()/2);
				x = x * 4;
				x = (int)(x * eraserView.scale);
				TelmeLix.BGD_ERASER_OFFSET =  x;
				eraserView.OFFSET = TelmeLix.BGD_ERASER_OFFSET;
				eraserView.invalidate();
			}
		});
	}

	/**
	 * Adds each ancestor's left edge until the parent is the root view, giving the view's x
	 * position within the root.
	 */
	private int getRelativeLeft(View myView) {
		if (myView.getParent() == myView.getRootView())
			return myView.getLeft();
		else
			return myView.getLeft() + getRelativeLeft((View) myView.getParent());
	}

	/**
	 * Same walk as getRelativeLeft, summing top edges instead.
	 */
	private int getRelativeTop(View myView) {
		if (myView.getParent() == myView.getRootView())
			return myView.getTop();
		else
			return myView.getTop() + getRelativeTop((View) myView.getParent());
	}
	@Override
	public void onBackPressed() {
		if (!EraserController.CLICKED_ON_EDIT) super.onBackPressed();
		else{
			
			TelmeLix.getInstance().mEraseBackgroundActivity = EraseBackgroundActivity.this;
			Intent result = new Intent(EraseBackgroundActivity.this,EraserEditorActivity.class);
			setResult(RESULT_OK,result);
			result.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(result);
			EraserController.BACK_FROM_EDIT = true;
		}
		EraserController.CLICKED_ON_EDIT = false;
	}
	@Override
	public void touchStart(float x, float y) {
		redoComponents.clear();
	}
	@Override
	public void touchUp() {
		undoComponents.add(new UndoRedoComponent(UndoRedoComponent.PATH));
		undo.setAlpha(1.0f);
		redoComponents.clear();
		redo.setAlpha(0.5f);
	}
	/**
	 * Turns on the drawing cache with a transparent background, copies the cache with createBitmap
	 * so the copy outlives destroyDrawingCache, then restores the previous cache settings.
	 */
	private Bitmap getViewBitmap(View v) {
		v.clearFocus();
		v.setPressed(false);

		boolean willNotCache = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);
		int color = v.getDrawingCacheBackgroundColor();
		v.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
		// A cache built with a different background color is discarded so the rebuild uses the
		// transparent one.
		if(color != Color.TRANSPARENT) {
			v.destroyDrawingCache();
		}

		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();
		// When the cache cannot be built, null is returned and becomes EraserController's
		// erasedImage.
		if(cacheBitmap == null) {
			return null;
		}

		Bitmap toReturn = Bitmap.createBitmap(cacheBitmap);
		v.destroyDrawingCache();
		v.setWillNotCacheDrawing(willNotCache);
		v.setDrawingCacheBackgroundColor(color);

		return toReturn;
	}

	/**
	 * Carries only a type tag; the replay itself is done by the eraserView method chosen for that
	 * type.
	 */
	public class UndoRedoComponent{
		public static final int PATH = 0;
		public static final int FLOOD = 1;
		public static final int COLOR = 2;
		public int type;
		public UndoRedoComponent(int type) {
			this.type = type;
		}
	}
	/**
	 * Both lists act as stacks whose last element is the most recent action; undo moves a record
	 * to redo and redo moves it back.
	 */
	public ArrayList<UndoRedoComponent> undoComponents = new ArrayList<>();
	public ArrayList<UndoRedoComponent> redoComponents = new ArrayList<>();
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The modes exclude each other: each tool case sets the view's flags for its mode,
			// highlights its own button and clears the other three.
			case R.id.colorFill:
				eraserView.floodFill = false;
				eraserView.colorFill = true;
				colorFill.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected",
						"drawable", getPackageName()));
				erase.setBackgroundColor(Color.TRANSPARENT);
				reverseErase.setBackgroundColor(Color.TRANSPARENT);
				floodFill.setBackgroundColor(Color.TRANSPARENT);
				eraserView.enableDrawCircles = false;
				break;
				
			// Brush modes turn circle drawing on; both fill modes turn it off.
			case R.id.erase:
				eraserView.setDraw();
				erase.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected",
						"drawable", getPackageName()));
				reverseErase.setBackgroundColor(Color.TRANSPARENT);
				floodFill.setBackgroundColor(Color.TRANSPARENT);
				colorFill.setBackgroundColor(Color.TRANSPARENT);
				eraserView.floodFill = false;
				eraserView.colorFill = false;
				eraserView.enableDrawCircles = true;
				break;
			case R.id.redo:
				// With an empty redo list nothing happens; otherwise the newest record is replayed
				// and moved to undo, and redo is dimmed once its list empties.
				if (redoComponents.size()>0){
					UndoRedoComponent component = redoComponents.remove(redoComponents.size()-1);
					switch (component.type) {
					case UndoRedoComponent.COLOR:
						eraserView.requestRedoColorFill();
						break;
					case UndoRedoComponent.FLOOD:
						eraserView.requestRedoFloodFill();
						break;
					case UndoRedoComponent.PATH:
						eraserView.onClickRedo();
						break;
					}
					undoComponents.add(component);
					undo.setAlpha(1f);
					if (redoComponents.size()==0) redo.setAlpha(0.5f);
				}
				break;
			case R.id.floodFill:
				eraserView.floodFill = true;
				eraserView.colorFill = false;
				floodFill.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected",
						"drawable", getPackageName()));
				erase.setBackgroundColor(Color.TRANSPARENT);
				reverseErase.setBackgroundColor(Color.TRANSPARENT);
				colorFill.setBackgroundColor(Color.TRANSPARENT);
				eraserView.enableDrawCircles = false;
				break;
			case R.id.reverseErase:
				eraserView.setErase();
				reverseErase.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected",
						"drawable", getPackageName()));
				erase.setBackgroundColor(Color.TRANSPARENT);
				floodFill.setBackgroundColor(Color.TRANSPARENT);
				colorFill.setBackgroundColor(Color.TRANSPARENT);
				eraserView.floodFill = false;
				eraserView.colorFill = false;
				eraserView.enableDrawCircles = true;
				break;

			case R.id.undo:
				// Same as redo in reverse: the newest undo record is reverted through the view and
				// moved to the redo list.
				if (undoComponents.size()>0){
					UndoRedoComponent component = undoComponents.remove(undoComponents.size()-1);
					switch (component.type) {
					case UndoRedoComponent.COLOR:
						eraserView.requestUndoColorFill();
						break;
					case UndoRedoComponent.FLOOD:
						eraserView.requestUndoFloodFill();
						break;
					case UndoRedoComponent.PATH:
						eraserView.onClickUndo();
						break;
					}
					redoComponents.add(component);
					redo.setAlpha(1f);
					if (undoComponents.size()==0) undo.setAlpha(0.5f);
				}
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void successFlood(boolean fromUndo) {
		if (!fromUndo){
			undoComponents.add(new UndoRedoComponent(UndoRedoComponent.FLOOD));
			undo.setAlpha(1f);
			redoComponents.clear();
			redo.setAlpha(0.5f);
		}
	}

	/**
	 * Ensures stopSelf releases the bitmaps only once.
	 */
	protected boolean memoryClean = false;
	@Override
	protected void onStop() {
		 // Bitmaps are released only when the activity is finishing, so moving to the background
		 // keeps the edit intact.
		 if(this.isFinishing()){ 
			stopSelf();
			 } 
	        super.onStop();
	}
	protected void stopSelf() {
		if (!memoryClean){
			    if(startBitmap != null) {
			        startBitmap.recycle();
			        startBitmap = null;
			    }
			    startBitmap = null;
			   
			    if (eraserView!=null) eraserView.onStop();

			 memoryClean = true;
			 } 
	}
	@Override
	public void successColorFill(boolean fromUndo) {
		if (!fromUndo){
			undoComponents.add(new UndoRedoComponent(UndoRedoComponent.COLOR));
			undo.setAlpha(1f);
			redoComponents.clear();
			redo.setAlpha(0.5f);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		if (AdsHelper.getInstance()!=null){
			AdsHelper.getInstance().setAdsHelperListener(this);
			AdsHelper.getInstance().initBanner(this);
		}
	}
	@Override
	public void onInterstitialLoaded(String actionName) {
		// Set both when an interstitial loads and when it fails.
		TelmeLix.LOADING_HIDE = true;
	}
	@Override
	public void onInterstitialClosed(String actionName) {
		
	}
	@Override
	public void onInterstitialFailed(String actionName) {
		TelmeLix.LOADING_HIDE = true;
	}
	@Override
	public void onNativeLoaded(NativeAd unifiedNativeAd, NativeAdView adView) {
	}
	@Override
	public void onRewardVideoLoaded(String actionName) {
	}
	@Override
	public void onRewardVideoAmount(String currency, int amount) {
	}
	@Override
	public void onRewardVideoCompleted(String actionName) {
	}
	@Override
	public void onRewardVideoClosed(String actionName) {
	}
	@Override
	public void onBannerLoaded(AdView adView) {
		// The banner is shown only after it has loaded.
		adView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onBannerClicked() {
		// Clicking the banner requests a new one.
		AdsHelper.getInstance().initBanner(this);
	}

	@Override
	public void onLoadingSplashClose() {
		
	}
	@Override
	public void onNativeClicked() {
		
	}
	
	@Override
	public void onNativeFailedToLoad() {
		
	}
}
