/*
 * An editor screen that blends two images through a mask and then saves the blended picture. Two
 * BlenderArea views hold the first and second image, and a RelativeLayout overlay passes touches
 * to a BlenderController. That controller is built in firstInitWindow from centerContainer's
 * layout size, so any code that can run earlier must null-check it. Three option icons switch
 * between mask mode and editing one of the images, recorded in the static WHAT_IS_SELECTED and in
 * selectBackground. Tool buttons reach clickedOnSomethingElse by their Integer tag. Finish draws
 * the layers into one bitmap, stores it in TelmeLix.finishBitmap and opens FinishActivity.
 */
package com.telmeLix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.telmeLix.galleries.BlenderGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.helpers.AdsHelper;
import com.telmeLix.helpers.GPUImageGLSurfaceView;
import com.telmeLix.helpers.PreferencesManager;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.blender.BlenderArea;
import com.telmeLix.helpers.blender.BlenderController;
import com.telmeLix.helpers.blender.BlenderMasks;
import com.telmeLix.helpers.eraser.EraserController;
import com.telmeLix.models.Constants;

public class BlenderEditorActivity extends EditorActivity {
	/**
	 * blender1 shows the first image and blender2 the second; firstInitWindow sizes both to
	 * centerContainer's layout width and height and tags each with its BLENDER_NUMBER.
	 */
	public BlenderArea blender1;
	public BlenderArea blender2;
	public RelativeLayout mask;
	public static String PATH_FIRST;
	public static String PATH_SECOND;
	
	public BlenderController blenderController;
	/**
	 * Static, so the current mode is shared by every instance; firstInitWindow and populateBlender
	 * put it back to mask mode.
	 */
	public static int WHAT_IS_SELECTED = TelmeLix.BLENDER_SELECT_BLENDER;
	/**
	 * The last filter position chosen for each image: onCreate sets both to 38 and
	 * setImageWithFilter overwrites the one for the image it filtered.
	 */
	public static int filterPositionFirst;
	public static int filterPositionSecond;
	

	LinearLayout blenderLayout;
	ImageView blenderOption1;
	ImageView blenderOption2;
	ImageView blenderOption3;
	
	ImageView tutorial;

	/**
	 * One listener serves all three option icons; populateBlenderOptions tells them apart by view
	 * id.
	 */
	View.OnClickListener blenderClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			populateBlenderOptions(v);
		}
	};
	/**
	 * Set to true by changesInAspectRatio just before the controller is asked to update for the
	 * new container size.
	 */
	public boolean changeInAspect = false;
	View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// yesNoChooseMeaning is set to 0 before the dialog is shown, and dialogClickListener
			// receives both the yes and the no button of that dialog.
			if (v.getId() == R.id.buttonBack) {
				yesNoChooseMeaning = 0;
				new AlertDialog.Builder(BlenderEditorActivity.this)
						.setMessage(getString(R.string.GoBackFromEditorMessage))
						.setPositiveButton(getString(R.string.GoBackFromEditorYes), dialogClickListener)
						.setNegativeButton(getString(R.string.GoBackFromEditorNo), dialogClickListener).show();
			} else if (v.getId() == R.id.buttonFinish) {
				// background modes 2 and 3 are left out of the saved image
				if (Constants.getInstance(getApplicationContext()).isBackgroundEraser()
						&& (EraserController.CURRENT_BGD_SELECTED == 2 || EraserController.CURRENT_BGD_SELECTED == 3)) {
					centerContainer.setBackgroundResource(0);
				}
				// merge both images and the work area into one bitmap
				Bitmap bitmap = Bitmap.createBitmap(centerContainer.getWidth(), centerContainer.getHeight(),
						Bitmap.Config.ARGB_8888);
				// Draw order sets stacking: blender1 goes at the bottom, blender2 over it, and
				// workArea on top. All three are drawn at 0,0 on a bitmap the size of
				// centerContainer, so swapping two lines changes which layer covers which.
				Canvas canvas = new Canvas(bitmap);
				canvas.drawBitmap(loadBitmapFromView(blender1), 0, 0, new Paint());
				canvas.drawBitmap(loadBitmapFromView(blender2), 0, 0, new Paint());
				canvas.drawBitmap(loadBitmapFromView(workArea), 0, 0, new Paint());
				if (bitmap != null) {
					// Any earlier result is recycled before it is replaced, so only one finished
					// bitmap stays held; a mutable copy is stored and the working bitmap is
					// recycled.
					if (TelmeLix.finishBitmap != null) {
						TelmeLix.finishBitmap.recycle();
						TelmeLix.finishBitmap = null;
					}
					TelmeLix.finishBitmap = bitmap.copy(bitmap.getConfig(), true);
					bitmap.recycle();
				}
				startActivity(new Intent(BlenderEditorActivity.this, FinishActivity.class));
				// The editor reaches FinishActivity through a static setter rather than through
				// the intent.
				FinishActivity.setEditor(BlenderEditorActivity.this);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// displayLayout has to be assigned before super.onCreate, since the findViewById calls
		// right after it expect this layout's views.
		displayLayout = R.layout.activity_blender_editor;
		super.onCreate(savedInstanceState);
		blender1 = (BlenderArea) findViewById(R.id.blender1);
		blender2 = (BlenderArea) findViewById(R.id.blender2);
		mask = (RelativeLayout) findViewById(R.id.mask);
		// populateBlender uses blenderLayout and the option icons, which only initView assigns, so
		// initView must already have run inside super.onCreate; the controller does not exist yet
		// at this point.
		populateBlender();

		filterPositionFirst = 38;
		filterPositionSecond = 38;

	}

	@Override
	public void firstInitWindow() {

		// The controller is created first because loadImages and the mask touch listener below
		// both come from it, and it needs centerContainer's layout params to be set.
		initBlenderComponents();

		// first image
		blender1.setEditorActivity(this);
		blender1.setWidth(centerContainer.getLayoutParams().width);
		blender1.setHeight(centerContainer.getLayoutParams().height);
		blender1.BLENDER_NUMBER = TelmeLix.BLENDER_SELECT_FIRST_IMAGE;

		// second image
		blender2.setEditorActivity(this);
		blender2.setWidth(centerContainer.getLayoutParams().width);
		blender2.setHeight(centerContainer.getLayoutParams().height);
		blender2.setBackgroundColor(TelmeLix.CURRENT_BACKGROUND);
		blender2.BLENDER_NUMBER = TelmeLix.BLENDER_SELECT_SECOND_IMAGE;

		// Images are loaded only after both areas have their editor, size and number.
		blenderController.loadImages();
		
		mask.setOnTouchListener(blenderController.onTouchListener);

		WHAT_IS_SELECTED = TelmeLix.BLENDER_SELECT_BLENDER;

		// super method call at the end of the method
		super.firstInitWindow();
	}

	/**
	 * Sizes the masks to centerContainer and builds a new controller over both areas, replacing
	 * any earlier controller.
	 */
	public void initBlenderComponents() {

		BlenderMasks masks = new BlenderMasks(
				centerContainer.getLayoutParams().width,
				centerContainer.getLayoutParams().height, this);
		this.blenderController = new BlenderController(
				this.getApplicationContext(), masks, blender1, blender2, this);
	}

	@Override
	public void initView() {
		// The tutorial shows only while the static flag is set; a tap hides it and clears the
		// flag, so later editor instances skip it.
		if (TelmeLix.DISPLAY_BLENDER_TUTORIAL) {
			tutorial = (ImageView) findViewById(R.id.tutorial);
			tutorial.setImageResource(getResources().getIdentifier("blender_tutorial","drawable", getPackageName()));
			tutorial.setVisibility(View.VISIBLE);
			tutorial.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					v.setVisibility(View.GONE);
					TelmeLix.DISPLAY_BLENDER_TUTORIAL = false;
				}
			});
		}
		blenderLayout = (LinearLayout) findViewById(R.id.blenderLayout);
		blenderOption1 = (ImageView) findViewById(R.id.blenderOption1);
		blenderOption1.setOnClickListener(blenderClickListener);
		blenderOption2 = (ImageView) findViewById(R.id.blenderOption2);
		blenderOption2.setOnClickListener(blenderClickListener);
		blenderOption3 = (ImageView) findViewById(R.id.blenderOption3);
		blenderOption3.setOnClickListener(blenderClickListener);

		// Back and finish are looked up after super.initView, so the listeners attached here are
		// the ones that stay in force.
		super.initView();
		
		buttonBack = (ImageButton) findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(buttonClickListener);
		
		buttonFinish = (ImageButton) findViewById(R.id.buttonFinish);
		buttonFinish.setOnClickListener(buttonClickListener);
	}

	@Override
	public void initStaticValues() {
		super.initStaticValues();
		
		// The chosen mask name is read from the "Blenderkey" preference, with "blender_1" when
		// nothing is stored.
		TelmeLix.CURRENT_BLENDER = PreferencesManager.getInstance(getApplicationContext()).getStringValue("Blenderkey","blender_1");
	}

	/**
	 * Resets the three option icons to unselected, highlights the tapped one and refits tool slots
	 * 1 to 3 with icons and Integer tags that clickedOnSomethingElse later receives as its type.
	 */
	public void populateBlenderOptions(View v) {

		// reset all blender options to unselected
		blenderOption1.setImageResource(getResources().getIdentifier("icon_blender_switch", "drawable", getPackageName()));
		blenderOption2.setImageResource(getResources().getIdentifier("icon_picture1_switch", "drawable", getPackageName()));
		blenderOption3.setImageResource(getResources().getIdentifier("icon_picture2_switch", "drawable", getPackageName()));

		switch (v.getId()) {

		case R.id.blenderOption1:
			
			// The chooser dialog opens only when mask mode was already active; coming back from an
			// image mode just switches modes.
			if (WHAT_IS_SELECTED == TelmeLix.BLENDER_SELECT_BLENDER) {
				openDialog(TelmeLix.BLENDER_CHOSE, false);
			}

			blenderOption1.setImageResource(getResources().getIdentifier("icon_blender_switch_sel", "drawable", getPackageName()));

			getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("previous_btn", "drawable", getPackageName()));
			getImageViewByNumber(1, false).setTag(TelmeLix.BLENDER_PREVIOUS);
			getImageViewByNumber(1, false).setVisibility(View.VISIBLE);

			getImageViewByNumber(2, false).setImageResource(getResources().getIdentifier("next_btn", "drawable", getPackageName()));
			getImageViewByNumber(2, false).setTag(TelmeLix.BLENDER_NEXT);
			getImageViewByNumber(2, false).setVisibility(View.VISIBLE);

			getImageViewByNumber(3, false).setImageResource(getResources().getIdentifier("icon_edit", "drawable", getPackageName()));
			getImageViewByNumber(3, false).setTag(TelmeLix.BLENDER_CHOSE);
			getImageViewByNumber(3, false).setVisibility(View.VISIBLE);
			
			// A weight sum of 3 matches the three visible slots; the image modes use 2 and hide
			// slot 3.
			toolMenuLayout.setWeightSum(3);
			
			WHAT_IS_SELECTED = TelmeLix.BLENDER_SELECT_BLENDER;

			notifyWhatIsSelectChange(WHAT_IS_SELECTED);

			// The controller may not exist yet, so the touch listener is attached only when both
			// are present.
			if(mask != null && blenderController.onTouchListener != null)
				mask.setOnTouchListener(blenderController.onTouchListener);

			break;

		case R.id.blenderOption2:

			blenderOption2.setImageResource(getResources().getIdentifier("icon_picture1_switch_sel", "drawable", getPackageName()));
			
			toolMenuLayout.setWeightSum(2);

			getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("switch_icon", "drawable", getPackageName()));
			getImageViewByNumber(1, false).setTag(TelmeLix.BLENDER_CHANGE_IMAGES);
			getImageViewByNumber(1, false).setVisibility(View.VISIBLE);

			getImageViewByNumber(2, false).setImageResource(getResources().getIdentifier("icon_filter", "drawable", getPackageName()));
			getImageViewByNumber(2, false).setTag(TelmeLix.FILTER);
			getImageViewByNumber(2, false).setVisibility(View.VISIBLE);

			getImageViewByNumber(3, false).setVisibility(View.GONE);

			selectBackground = true; // true is blender1(first image)

			WHAT_IS_SELECTED = TelmeLix.BLENDER_SELECT_FIRST_IMAGE;

			notifyWhatIsSelectChange(WHAT_IS_SELECTED);

			// selectedPath points at the controller's first path, so code that reads
			// TelmeLix.selectedPath works on the first image.
			TelmeLix.selectedPath = BlenderController.PATH_FIRST;
			// set on click null because it still can interact with the first
			// image from here
			mask.setOnTouchListener(null);
			break;

		case R.id.blenderOption3:

			blenderOption3.setImageResource(getResources().getIdentifier("icon_picture2_switch_sel", "drawable", getPackageName()));
			
			toolMenuLayout.setWeightSum(2);

			getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("switch_icon", "drawable", getPackageName()));
			getImageViewByNumber(1, false).setTag(TelmeLix.BLENDER_CHANGE_IMAGES);
			getImageViewByNumber(1, false).setVisibility(View.VISIBLE);

			getImageViewByNumber(2, false).setImageResource(getResources().getIdentifier("icon_filter", "drawable", getPackageName()));
			getImageViewByNumber(2, false).setTag(TelmeLix.FILTER);
			getImageViewByNumber(2, false).setVisibility(View.VISIBLE);

			getImageViewByNumber(3, false).setVisibility(View.GONE);


			selectBackground = false; // false is blender2(second image)

			WHAT_IS_SELECTED = TelmeLix.BLENDER_SELECT_SECOND_IMAGE;

			notifyWhatIsSelectChange(WHAT_IS_SELECTED);

			TelmeLix.selectedPath = BlenderController.PATH_SECOND;
			// set on click null because it still can interact with the second
			// image from here
			mask.setOnTouchListener(null);
			break;
		}
	}

	/**
	 * Puts the screen into mask mode: refreshAlloptions hides blenderLayout, so it is shown again
	 * right after, then the mask-mode icons and slots are set.
	 */
	public void populateBlender() {
		
		toolMenuLayout.setVisibility(View.VISIBLE);
		currentMainType = TelmeLix.BLENDER;
		changeMainType(currentMainType);
		refreshAlloptions(currentMainType);
		
		
		blenderLayout.setVisibility(View.VISIBLE);

		blenderOption1.setImageResource(getResources().getIdentifier("icon_blender_switch_sel", "drawable", getPackageName()));
		blenderOption2.setImageResource(getResources().getIdentifier("icon_picture1_switch", "drawable", getPackageName()));
		blenderOption3.setImageResource(getResources().getIdentifier("icon_picture2_switch", "drawable", getPackageName()));

		WHAT_IS_SELECTED = TelmeLix.BLENDER_SELECT_BLENDER;
		notifyWhatIsSelectChange(WHAT_IS_SELECTED);

		// The 20 pixel left padding is applied on every call, not only the first.
		blenderLayout.setPadding(20, 0, 0, 0);

		// fill right side icons with proper icons
		getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("previous_btn", "drawable", getPackageName()));
		getImageViewByNumber(1, false).setTag(TelmeLix.BLENDER_PREVIOUS);
		getImageViewByNumber(1, false).setVisibility(View.VISIBLE);

		getImageViewByNumber(2, false).setImageResource(getResources().getIdentifier("next_btn", "drawable", getPackageName()));
		getImageViewByNumber(2, false).setTag(TelmeLix.BLENDER_NEXT);
		getImageViewByNumber(2, false).setVisibility(View.VISIBLE);

		getImageViewByNumber(3, false).setImageResource(getResources().getIdentifier("icon_edit", "drawable", getPackageName()));
		getImageViewByNumber(3, false).setTag(TelmeLix.BLENDER_CHOSE);
		getImageViewByNumber(3, false).setVisibility(View.VISIBLE);

		
		toolMenuLayout.setWeightSum(3);
		// On the call from onCreate the controller is still null, so no listener is set; later
		// calls attach it.
		if (blenderController != null && mask!= null) {
			mask.setOnTouchListener(blenderController.onTouchListener);
		}
		

	}

	@Override
	public void visibilityToGone() {
		blenderLayout.setVisibility(View.GONE);
	}

	

	@Override
	public void selectSpecificType() {
	
		populateBlender();
		
	}
	
	/**
	 * Dispatches on the type from the tapped slot or footer button; every branch that matches
	 * returns.
	 */
	@Override
	public void clickedOnSomethingElse(View v,int type) {
		
		ImageView currentView = (ImageView) findViewById(v.getId());
		if (type == TelmeLix.BLENDER) {
			
			refreshAlloptions(type);
			toolMenuLayout.setWeightSum(6);
			
			currentView.setBackgroundResource(getResources().getIdentifier("footer_btn_selected", "drawable", getPackageName()));
			
			currentMainType = type;
			changeMainType(currentMainType);
			
			// Tapping the blender footer again when previousMainType already equals it opens the
			// chooser and resets to the first option.
			if (previousMainType == currentMainType) {
				openDialog(TelmeLix.BLENDER_CHOSE, false);
				populateBlenderOptions(findViewById(R.id.blenderOption1));
				mask.setOnTouchListener(blenderController.onTouchListener);
			}
			
			populateBlender();
			return;
		}
		
		if (type == TelmeLix.BLENDER_CHANGE_IMAGES) {
			
			// A swap is not started while the controller reports one still in progress.
			if(blenderController != null && !blenderController.changeImageInProgress)
			blenderController.changeImages();

			return;
		}

		if (type == TelmeLix.BLENDER_PREVIOUS) {

			if (blenderController != null) {
				
				// Masks run from index 0 to 19; index 0 is raised to 20 so the pre-decrement gives
				// 19, wrapping from the first mask to the last. Example: 0 becomes 20, then 19,
				// and CURRENT_BLENDER becomes "blender_20".
				if (blenderController.blenderMasks.blenderType == 0) blenderController.blenderMasks.blenderType = 20;
				TelmeLix.PREVIOUS_BLENDER = TelmeLix.CURRENT_BLENDER;
				blenderController.changeBlenderMask(--blenderController.blenderMasks.blenderType);

				// The stored name is the index plus one, so index 0 matches the "blender_1"
				// default.
				TelmeLix.CURRENT_BLENDER = "blender_"
						+ (blenderController.blenderMasks.blenderType + 1);
				
				mask.setOnTouchListener(blenderController.onTouchListener);
			}

			return;
		}

		if (type == TelmeLix.BLENDER_NEXT) {
			if (blenderController != null) {
				TelmeLix.PREVIOUS_BLENDER = TelmeLix.CURRENT_BLENDER;
				// The pre-increment writes the new index into blenderType and only the argument is
				// reduced modulo 20; for example 5 becomes 6, mask 6 is requested and
				// CURRENT_BLENDER becomes "blender_7".
				blenderController.changeBlenderMask(++blenderController.blenderMasks.blenderType
						% 20);

				TelmeLix.CURRENT_BLENDER = "blender_"
						+ (blenderController.blenderMasks.blenderType + 1);

				mask.setOnTouchListener(blenderController.onTouchListener);
			}

			return;
		}

		if (type == TelmeLix.BLENDER_CHOSE) {
			
			openDialog(TelmeLix.BLENDER_CHOSE, false);
			populateBlenderOptions(findViewById(R.id.blenderOption1));
			return;
		}

		
		
	}

	@Override
	public void changesInAspectRatio() {
		super.changesInAspectRatio();
		
		// super always runs first; the mask is rebuilt only when the controller exists and the
		// container has a positive width and height.
		if (blenderController == null || blenderController.blenderMasks == null) {
			return;
		}
		
		if (centerContainer == null || centerContainer.getLayoutParams() == null || centerContainer.getLayoutParams().width <= 0 || centerContainer.getLayoutParams().height <= 0) {
			return;
		}
		
		blenderController.blenderMasks.width = centerContainer.getLayoutParams().width;
		blenderController.blenderMasks.height = centerContainer.getLayoutParams().height;
		// A new ARGB_4444 mask bitmap is made at the new size, and changeInAspect is already true
		// while update runs.
		blenderController.blenderMasks.mask = Bitmap.createBitmap(blenderController.blenderMasks.width, blenderController.blenderMasks.height, Bitmap.Config.ARGB_4444);
		changeInAspect = true;
		blenderController.update();
	}
	
	@Override
	public boolean checkIfSpecificTypeIsSelect() {
		
		// Returns true, after repopulating, only when the Constants blender flag is on and the
		// main type is blender.
		if (Constants.getInstance(this.getApplicationContext()).isBlender() && currentMainType == TelmeLix.BLENDER) {
			populateBlender();
			return true;
		}
		return false;
	}
	
	@Override
	public void setImageWithFilter(Context mContext,GPUImageFilter filter,int position) {
		
		// Each call makes its own GPUImage with a new GPUImageGLSurfaceView to render the filter.
		final GPUImage mGPUImage = new GPUImage(mContext);
		mGPUImage.setGLSurfaceView(new GPUImageGLSurfaceView(mContext));
		
		BlenderArea.Img img;
		
		if (selectBackground) {// first image
			img = blender1.getLastImage();
		} else { // second image
			img = blender2
					.getLastImage();
		}
		
		if (img == null) {
			return;
		}
		
		Bitmap tmpBitmap = null;
		
		// On the first filter the current bitmap is kept in nativeBitmap as the unfiltered
		// original; every later filter starts from nativeBitmap, so filters replace each other
		// instead of stacking. Example: after filter A then filter B, the image shows only B
		// applied to the original.
		if (img.nativeBitmap == null) {
			if (img.b != null && img.b.getConfig() != null) {
				tmpBitmap = img.b.copy(img.b.getConfig(), true);
				img.nativeBitmap = img.b.copy(img.b.getConfig(), true);
			}
		}else{
			tmpBitmap = img.nativeBitmap.copy(img.nativeBitmap.getConfig(), true);
		}
		
		
		if (tmpBitmap != null) {
			mGPUImage.setImage(tmpBitmap);
			mGPUImage.setFilter(filter);
			
			if (selectBackground) {
				// The last image is fetched again and null-checked before the filtered result is
				// written into it.
				img = blender1.getLastImage();
				if (img != null) {
					img.b = mGPUImage.getBitmapWithFilterApplied(); 
					img.drawable = new BitmapDrawable(getResources(),img.b);
					// Width and height are reset from the new drawable so the area lays out the
					// filtered bitmap at its own size.
					img.width = img.drawable.getIntrinsicWidth();
					img.height = img.drawable.getIntrinsicHeight();
				}
				blender1.invalidate();
				filterPositionFirst = position;
			} else {
				img = blender2.getLastImage();
				if (img != null) {
					img.b = mGPUImage.getBitmapWithFilterApplied();
					img.drawable = new BitmapDrawable(getResources(),img.b);
					img.width = img.drawable.getIntrinsicWidth();
					img.height = img.drawable.getIntrinsicHeight();
				}
				blender2.invalidate();
				filterPositionSecond = position;
			}
		}
		
		// Only the input copy is recycled, after the filtered bitmap has been stored in the image.
		if(tmpBitmap != null)
			tmpBitmap.recycle();
		// The super call is skipped only when the selected area has no image.
		super.setImageWithFilter(mContext, filter, position);
		
	}
	
	/**
	 * Hides blenderLayout, then for slots 0 to 6 clears the background, hides the slot and sets
	 * alpha, and highlights any slot whose tag equals exception; those tags must be Integers
	 * because of the cast.
	 */
	@Override
	public void refreshAlloptions(int exception) {
		
		
		blenderLayout.setVisibility(View.GONE);
		for (int i = 0; i <= 6; i++) {
			getImageViewByNumber(i, true).setBackgroundColor(Color.TRANSPARENT);
			getImageViewByNumber(i, false).setVisibility(View.GONE);
			getImageViewByNumber(i, false).setAlpha(255);
			if (getImageViewByNumber(i, true) != null
					&& getImageViewByNumber(i, true).getTag() != null) {
				if (exception == ((Integer) getImageViewByNumber(i, true)
						.getTag())) {
					getImageViewByNumber(i, true)
							.setBackgroundResource(
									getResources().getIdentifier(
											"footer_btn_selected", "drawable",
											getPackageName()));
				}
			}
		}
		
	}
	
	@Override
	public void openActivityToAddNewImage() {
		
		// Marks that images are being added and opens the gallery with startNewActivity false, a
		// two-image limit and request code 1; openActivityOnFinish differs only in passing true.
		TelmeLix.WANT_TO_ADD_NEW_IMAGES = true;
		Intent nextScreen = new Intent(this, BlenderGallery.class);
		nextScreen.putExtra("startNewActivity", false);
		NewMainActivity.CURRENT_MAX_SELECT = 2;
		startActivityForResult(nextScreen, 1);
	}
	
	@Override
	public void openActivityOnFinish() {
		
		Intent galleryIntent = new Intent(this, BlenderGallery.class);
		galleryIntent.putExtra("startNewActivity", true);
		NewMainActivity.CURRENT_MAX_SELECT = 2;
		startActivityForResult(galleryIntent, 1);
	}
	
	@Override
	protected void stopSelf() {

		// Returns at once if memory was already cleaned, skipping both the controller's onStop and
		// the base class.
		if (memoryClean == true) {
			return;
		}
		if (blenderController != null) {
			this.blenderController.onStop();
		}

		super.stopSelf();
	}
	
	@Override
	public void onBannerLoaded(AdView mAdView) {
    	// The banner stays hidden until an ad has loaded; a click sets it up again through
    	// AdsHelper.
    	mAdView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBannerClicked() {
		AdsHelper.getInstance().initBanner(this);
	}

}
