/*
 * Runs the eraser editing screen on top of EditorActivity: it shows the erased picture in an
 * EraserArea and paints the centre container's background according to
 * EraserController.CURRENT_BGD_SELECTED (0 solid colour, 1 tiled texture, 2 an empty drawable, 3 a
 * user photo placed as a second image). The tool footer offers back/front selection, filter and
 * edit. Edit starts either a gallery or EraseBackgroundActivity. Their results come back through
 * onActivityResult and through the static EraserController flags that onResume reads. Much of the
 * state is static and shared with EraserController, EraserArea and TelmeLix, so the order in which
 * those flags are set and cleared across screens matters.
 */
package com.telmeLix;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.galleries.NewGalleryEraserActivity;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.helpers.GPUImageGLSurfaceView;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.eraser.EraserArea;
import com.telmeLix.helpers.eraser.EraserController;
import com.telmeLix.models.Constants;

public class EraserEditorActivity extends EditorActivity {

	public EraserArea eraserArea;

	/**
	 * Filter last applied to the EraserArea's last image, and its list position; both are kept so
	 * onResume can re-apply it after the erased bitmap is swapped in. The filter stays null until
	 * such a filter is applied.
	 */
	GPUImageFilter lastFilter;
	int lastPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the value is already set when the base onCreate runs.
		displayLayout = R.layout.activity_eraser_editor;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		super.initView();
		eraserArea = (EraserArea) this.findViewById(R.id.eraserArea);
		// Gives the area a back-reference to this activity.
		eraserArea.setEditorActivity(this);
	}

	@Override
	public void firstInitWindow()
	{
		super.firstInitWindow();
		// Passes the container size from its layout params, not from a measured size.
		eraserArea.setCenterContainerHeight(centerContainer.getLayoutParams().height);
		eraserArea.setCenterContainerWidth(centerContainer.getLayoutParams().width);


		// Mode 2 needs only the empty drawable. Mode 0 also mirrors the colour into
		// TelmeLix.CURRENT_BACKGROUND.
		if (EraserController.CURRENT_BGD_SELECTED == 2)
			centerContainer.setBackgroundResource(getResources().getIdentifier("empty_background", "drawable", getPackageName()));

		if (EraserController.CURRENT_BGD_SELECTED == 0)
		{
			centerContainer.setBackgroundColor(EraserController.CURRENT_BACKGROUND);
			TelmeLix.CURRENT_BACKGROUND = EraserController.CURRENT_BACKGROUND;
		}
		else if (EraserController.CURRENT_BGD_SELECTED == 1)
		{
			// Decodes the texture resource and tiles it to exactly the container's layout size.
			Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), EraserController.CURRENT_ERASER_TEXTURE);
			myBitmap = makeBitmapFromTexture(myBitmap, centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height);
			centerContainer.setBackgroundDrawable(new BitmapDrawable(myBitmap));

		}
		
		// Photo mode: when allPaths[0] is non-null and non-empty it is added first as the
		// background photo, then the erased image is added. lookAtLastValues is cleared before
		// adding.
		if (EraserController.CURRENT_BGD_SELECTED == 3) // photo
		{
			EraserArea.firstInit = true;
			centerContainer.setBackgroundResource(getResources().getIdentifier("empty_background", "drawable", getPackageName()));
			EraserArea.lookAtLastValues = false;
			if (TelmeLix.allPaths[0] != null && !TelmeLix.allPaths[0].equals(""))
				eraserArea.addImage(TelmeLix.allPaths[0], EraserArea.TYPE_PHOTO, null);
			eraserArea.addImage(EraserController.getMyInstance().erasedImage, EraserArea.TYPE_PHOTO, null);
			// Copies the first image's centre, scale and angle into EraserArea's static last
			// values and marks it selected. If the list is empty, get(0) throws, the exception is
			// swallowed and the statics keep their old values.
			try{
				eraserArea.currentImageId = eraserArea.images.get(0).id;
				if (eraserArea.images.get(0).path != null)
					TelmeLix.selectedPath = eraserArea.images.get(0).path;
				EraserArea.lastX = eraserArea.images.get(0).getCenterX();
				EraserArea.lastY = eraserArea.images.get(0).getCenterY();
				EraserArea.lastScaleX = eraserArea.images.get(0).getScaleX();
				EraserArea.lastScaleY = eraserArea.images.get(0).getScaleY();
				EraserArea.lastAngle = eraserArea.images.get(0).getAngle();
				EraserArea.isImageSelected = true;
			} catch(Exception e){}
		}
		else
		{
			// In the other modes only the erased image is shown, and only when the controller
			// holds one.
			if (EraserController.getMyInstance().erasedImage != null)
			{
				EraserArea.lookAtLastValues = false;
				eraserArea.addImage(EraserController.getMyInstance().erasedImage, EraserArea.TYPE_PHOTO, null);
			}
		}
			
		// Loading is over: the spinner is hidden and the photo tool footer is built.
		progressBar.setVisibility(View.GONE);
		progressBar.clearAnimation();
        populatePhotoFooter();
	}

	@Override
	public void initFooters()
	{
		// size counts the main footer slots made visible and becomes the weight sum, so every slot
		// gets equal width. currentPosition is the next free slot index.
		int size = 0;
		int currentPosition = 0;
		
		// Slot 0 holds the background-eraser button, tagged PHOTO.
		if (Constants.getInstance(getApplicationContext()).isBackgroundEraser())
		{
			getImageViewByNumber(currentPosition, true).setImageResource(getResources().getIdentifier(
					"icon_background_eraser", "drawable", getPackageName()));
			getImageViewByNumber(currentPosition, true).setTag(TelmeLix.PHOTO);
			getImageViewByNumber(currentPosition, true).setVisibility(View.VISIBLE);
			size++;
			currentPosition++;
		}
		
		// With stickers, text and draw all enabled, background, frame and aspects are counted. If
		// two or more exist they collapse into one FORMAT button; otherwise each format entry gets
		// its own slot.
		if (Constants.getInstance(getApplicationContext()).isStickers()
				&& Constants.getInstance(getApplicationContext()).isText()
				&& Constants.getInstance(getApplicationContext()).isDraw())
		{
			int inc = 0;
			if (Constants.getInstance(getApplicationContext()).isBackground())
				inc ++;
			if (Constants.getInstance(getApplicationContext()).isFrame())
				inc ++;
			
			if (Constants.getInstance(getApplicationContext()).getAspects() != null
					&& Constants.getInstance(getApplicationContext()).getAspects().size() > 0)
				inc ++;
			if (inc >= 2)
			{
				size ++;
				getImageViewByNumber(currentPosition, true).setImageResource(getResources().getIdentifier(
						"icon_format", "drawable", getPackageName()));
				getImageViewByNumber(currentPosition, true).setTag(TelmeLix.FORMAT);
				getImageViewByNumber(currentPosition, true).setVisibility(View.VISIBLE);
				currentPosition++;
			}
			else
				for (currentPosition = Math.max(currentPosition, 1); currentPosition <= Constants.getInstance(getApplicationContext()).formatCount; currentPosition++) 
				{
					size ++;
					if (Constants.formatResIDs.get(currentPosition - 1).second == TelmeLix.ASPECT)
					{
						// CURRENT_ASPECT must contain a colon. "16:9" becomes
						// "icon_aspect_16_9_small", and the name without the suffix is tried when
						// getIdentifier returns 0.
						String[] split = TelmeLix.CURRENT_ASPECT.split(":");
						String newStr =  split[0] + "_" + split[1];
						int resId = getResources().getIdentifier("icon_aspect_" + newStr + "_small", "drawable", getPackageName());
						if (resId == 0)
							resId = getResources().getIdentifier("icon_aspect_" + newStr, "drawable", getPackageName());
						getImageViewByNumber(currentPosition, true).setImageResource(resId);
					}
					else
						getImageViewByNumber(currentPosition, true).setImageResource(
								Constants.formatResIDs.get(currentPosition - 1).first);

					getImageViewByNumber(currentPosition, true).setTag(Constants.formatResIDs.get(currentPosition - 1).second);
					getImageViewByNumber(currentPosition, true).setVisibility(View.VISIBLE);
					getImageViewByNumber(currentPosition, true).setAlpha(1);
				}
		}
		else
			for (currentPosition = Math.max(currentPosition, 1); currentPosition <= Constants.getInstance(getApplicationContext()).formatCount; currentPosition++) 
			{
				size ++;
				if (Constants.formatResIDs.get(currentPosition - 1).second == TelmeLix.ASPECT)
				{
					String[] split = TelmeLix.CURRENT_ASPECT.split(":");
					String newStr =  split[0] + "_" + split[1];
					int resId = getResources().getIdentifier("icon_aspect_" + newStr + "_small", "drawable", getPackageName());
					if (resId == 0)
						resId = getResources().getIdentifier("icon_aspect_" + newStr, "drawable", getPackageName());
					getImageViewByNumber(currentPosition, true).setImageResource(resId);
				}
				else
					getImageViewByNumber(currentPosition, true).setImageResource(
							Constants.formatResIDs.get(currentPosition - 1).first);

				getImageViewByNumber(currentPosition, true).setTag(Constants.formatResIDs.get(currentPosition - 1).second);
				getImageViewByNumber(currentPosition, true).setVisibility(View.VISIBLE);
				getImageViewByNumber(currentPosition, true).setAlpha(1);
			}

		// Stickers, text and draw follow in that order. Draw is last, so it does not advance
		// currentPosition.
		if (Constants.getInstance(getApplicationContext()).isStickers())
		{
			size++;
			getImageViewByNumber(currentPosition, true).setImageResource(getResources().getIdentifier(
					"icon_sticker", "drawable", getPackageName()));
			getImageViewByNumber(currentPosition, true).setTag(TelmeLix.STICKERS);
			getImageViewByNumber(currentPosition, true).setVisibility(View.VISIBLE);
			currentPosition++;
		}
		if (Constants.getInstance(getApplicationContext()).isText())
		{
			size++;
			getImageViewByNumber(currentPosition, true).setImageResource(getResources().getIdentifier(
					"icon_text", "drawable", getPackageName()));
			getImageViewByNumber(currentPosition, true).setTag(TelmeLix.TEXT);
			getImageViewByNumber(currentPosition, true).setVisibility(View.VISIBLE);
			currentPosition++;
		}
		if (Constants.getInstance(getApplicationContext()).isDraw())
		{
			size++;
			getImageViewByNumber(currentPosition, true).setImageResource(getResources().getIdentifier(
					"icon_draw", "drawable", getPackageName()));
			getImageViewByNumber(currentPosition, true).setTag(TelmeLix.DRAW);
			getImageViewByNumber(currentPosition, true).setVisibility(View.VISIBLE);
		}

		// Example: background eraser, FORMAT and three tools give size 5, so each visible slot
		// gets one fifth.
		mainMenuLayout.setWeightSum(size);
	}
	
	@Override
    public boolean populatePhotoFooter()
    {
        // Records the outgoing main type and closes any open text editing before the footer is
        // swapped.
        previousMainType = currentMainType;
        closeEditText();
        toolMenuLayout.setVisibility(View.VISIBLE);
        // When PHOTO cannot be selected, all six tool slots are hidden, the tool menu turns
        // invisible and false is returned.
        if (!selectMainOptionByType(TelmeLix.PHOTO))
	    {
	    	for (int i = 1; i <= 6; i++)
	        {
	            getImageViewByNumber(i, false).setVisibility(View.GONE);
	        }
	    	toolMenuLayout.setVisibility(View.INVISIBLE);
	        return false;
	    }

        for (int i = 1; i <= 6; i++)
        {
            getImageViewByNumber(i, false).setVisibility(View.GONE);
        }

        // Tool slots 1 to 4 are back (ERASER_FIRST), front (ERASER_SECOND), filter and edit. The
        // weight sum stays 6, so the four buttons keep the width they would have among six.
        int currentPosition = 1;

        currentMainType = TelmeLix.PHOTO;
        changeMainType(currentMainType);
        
        toolMenuLayout.setWeightSum(6);
        
        // The "_sel" icon marks whichever side CURRENT_SELECTED (0 back, 1 front) names.
        // selectFirst and selectSecond keep the same pairing.
        if (EraserController.CURRENT_SELECTED == 0)
        	getImageViewByNumber(currentPosition, false).setImageResource(getResources().getIdentifier("icon_eraser_back_sel", "drawable", getPackageName()));
        else
        	getImageViewByNumber(currentPosition, false).setImageResource(getResources().getIdentifier("icon_eraser_back", "drawable", getPackageName()));
        getImageViewByNumber(currentPosition, false).setTag(TelmeLix.ERASER_FIRST);
        getImageViewByNumber(currentPosition, false).setVisibility(View.VISIBLE);
        getImageViewByNumber(currentPosition, false).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectFirst();
			}
		});
        currentPosition++;
        
        if (EraserController.CURRENT_SELECTED == 1)
        	getImageViewByNumber(currentPosition, false).setImageResource(getResources().getIdentifier("icon_eraser_front_sel", "drawable", getPackageName()));
        else
        	getImageViewByNumber(currentPosition, false).setImageResource(getResources().getIdentifier("icon_eraser_front", "drawable", getPackageName()));
        getImageViewByNumber(currentPosition, false).setTag(TelmeLix.ERASER_SECOND);
        getImageViewByNumber(currentPosition, false).setVisibility(View.VISIBLE);
        getImageViewByNumber(currentPosition, false).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectSecond();
			}
		});
        currentPosition++;

        getImageViewByNumber(currentPosition, false).setImageResource(getResources().getIdentifier(
                "icon_filter", "drawable", getPackageName()));
        getImageViewByNumber(currentPosition, false).setTag(TelmeLix.FILTER);
        getImageViewByNumber(currentPosition, false).setVisibility(View.VISIBLE);
        getImageViewByNumber(currentPosition, false).setOnClickListener(onFilterClickListener);
        // Filter is dimmed to 0.5 only when the back side is selected and the background is not a
        // photo. onFilterClickListener treats alpha above 0.5 as enabled.
        if (EraserController.CURRENT_SELECTED == 0)
        {
        	if (EraserController.CURRENT_BGD_SELECTED == 3)
        		getImageViewByNumber(currentPosition, false).setAlpha(1f);
        	else
        		getImageViewByNumber(currentPosition, false).setAlpha(0.5f);
        }
        else
        	getImageViewByNumber(currentPosition, false).setAlpha(1f);
        currentPosition++;
        
        getImageViewByNumber(currentPosition, false).setImageResource(getResources().getIdentifier(
                "icon_edit", "drawable", getPackageName()));
        getImageViewByNumber(currentPosition, false).setTag(TelmeLix.EDIT);
        getImageViewByNumber(currentPosition, false).setVisibility(View.VISIBLE);
        getImageViewByNumber(currentPosition, false).setOnClickListener(onEditClickListener);
        
        return true;
    }
	
	/**
	 * Sets CLICKED_ON_EDIT before leaving; onActivityResult clears it. The back side opens the
	 * gallery with request ERASER_FIRST. The front side reorders EraseBackgroundActivity to the
	 * front with request ERASER_SECOND.
	 */
	View.OnClickListener onEditClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			EraserController.CLICKED_ON_EDIT = true;
			if (EraserController.CURRENT_SELECTED == 0)
			{
				Intent nextScreen = new Intent(EraserEditorActivity.this, NewGalleryEraserActivity.class);
				EraserEditorActivity.this.startActivityForResult(nextScreen, TelmeLix.ERASER_FIRST);
			}
			else
			{
				Intent nextScreen = new Intent(EraserEditorActivity.this, EraseBackgroundActivity.class);
				nextScreen.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				EraserEditorActivity.this.startActivityForResult(nextScreen, TelmeLix.ERASER_SECOND);
			}
		}
	};

	View.OnClickListener onFilterClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// A button at exactly 0.5 alpha counts as disabled, and nothing opens without a
			// selected image.
			if (v.getAlpha() > 0.5f && eraserArea.isImageSelected())
				openDialog(TelmeLix.FILTER, false);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only a successful ERASER_FIRST result changes the background. With two images present,
		// index 0 (the previous background photo) is removed first, so at most one photo sits
		// under the erased image.
		if (requestCode == TelmeLix.ERASER_FIRST && resultCode == Activity.RESULT_OK)
		{
			if (eraserArea.images.size() == 2)
			{
				eraserArea.removeImage(eraserArea.images.get(0));
			}

			switch (EraserController.CURRENT_BGD_SELECTED) {
			case 0:
				centerContainer.setBackgroundColor(EraserController.CURRENT_BACKGROUND);
				break;

			case 1:
				// Clearing isBackgroundChanged lets onResume re-apply the empty drawable for modes
				// 2 and 3. Mode 0 leaves the flag untouched.
				isBackgroundChanged = false;
				Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), EraserController.CURRENT_ERASER_TEXTURE);
				myBitmap = makeBitmapFromTexture(myBitmap, centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height);
				centerContainer.setBackgroundDrawable(new BitmapDrawable(myBitmap));
				break;

			case 2:
				isBackgroundChanged = false;
				centerContainer.setBackgroundResource(getResources().getIdentifier("empty_background", "drawable", getPackageName()));
				break;

			case 3:
				isBackgroundChanged = false;
				// Mode 3 expects a result intent carrying the "all_path" string array. Nothing is
				// added when the array is missing or empty.
				String[] allPath = data.getStringArrayExtra("all_path");
				if (allPath != null && allPath.length > 0)
				{
					centerContainer.setBackgroundResource(getResources().getIdentifier("empty_background", "drawable", getPackageName()));
					EraserArea.lookAtLastValues = false;
					eraserArea.addImage(allPath[0], EraserArea.TYPE_PHOTO, null);
					// move the new photo behind the erased image
					EraserArea.Img lastImage = eraserArea.images.get(0);
					// The element at index 0 is taken out and appended at the end of the list.
					eraserArea.images.remove(0);
					eraserArea.images.add(lastImage);
				}
				break;

			default:
				break;
			}
		}
		else if (requestCode == TelmeLix.ERASER_SECOND)
		{
		}

		// Cleared for every result, including ERASER_SECOND and cancelled ones.
		EraserController.CLICKED_ON_EDIT = false;
	}
	
	 /**
	  * Focuses index 0 only when there are at least two images, so with a single image the current
	  * selection is kept. The filter button is re-dimmed with the same rule used in
	  * populatePhotoFooter.
	  */
	 public void selectFirst()
	 {
		 getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("icon_eraser_back_sel", "drawable", getPackageName()));
		 getImageViewByNumber(2, false).setImageResource(getResources().getIdentifier("icon_eraser_front", "drawable", getPackageName()));
		 EraserController.CURRENT_SELECTED = 0;
		 if (eraserArea.images.size() > 1) eraserArea.currentImageId = eraserArea.images.get(0).id;
		 if (EraserController.CURRENT_BGD_SELECTED == 3)
     		getImageViewByNumber(3, false).setAlpha(1f);
     	else
     		getImageViewByNumber(3, false).setAlpha(0.5f);
	 }
	 
	 /**
	  * The front side always allows filtering, and the last image is selected.
	  */
	 public void selectSecond()
	 {
		 getImageViewByNumber(2, false).setImageResource(getResources().getIdentifier("icon_eraser_front_sel", "drawable", getPackageName()));
		 getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("icon_eraser_back", "drawable", getPackageName()));
		 EraserController.CURRENT_SELECTED = 1;
		 getImageViewByNumber(3, false).setAlpha(1f);
		 eraserArea.selectLastImage();
	 }
	
	@Override
	public void setDialogClickListener()
	{
		// The positive button acts on yesNoChooseMeaning. With 0 it resets TelmeLix defaults,
		// drops all images and finishes the screen. With 1 it clears the drawing canvas and all
		// undo and redo stacks, then greys out undo, redo and trash. The negative button does
		// nothing.
		dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					switch (yesNoChooseMeaning) {
					case 0:
						TelmeLix.isStartedFromEditor = false;
						TelmeLix.resetToDefaults();
						workArea.removeAllImages();
						onActivityFinish();
						EraserEditorActivity.this.finish();
						break;

					case 1:
						workArea.mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						workArea.paths.clear();
						workArea.paints.clear();
						workArea.undonePaints.clear();
						workArea.undonePaths.clear();
						toolOption4.setImageResource(getResources()
								.getIdentifier("icon_undo_button_disabled", "drawable", getPackageName()));
						toolOption5.setImageResource(getResources()
								.getIdentifier("icon_redo_button_disabled", "drawable", getPackageName()));
						workArea.setDraw();
						workArea.invalidate();
						// The trash button sits in the slot numbered drawResIDs.size(), the last
						// draw tool slot.
						if (workArea.undonePaths.size() == 0
								&& workArea.paths.size() == 0)
							getImageViewByNumber(Constants.drawResIDs.size(), false).setImageResource(getResources()
									.getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
						workArea.setDraw();
						
						// Highlights slot 3 when the eraser tool is active, otherwise slot 1, and
						// clears the other slot's highlight.
						if (workArea.eraser)
						{
							getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
							getImageViewByNumber(3, false).setBackgroundResource(
									getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
						}
						else
						{
							getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
							getImageViewByNumber(1, false).setBackgroundResource(
									getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
						}
						break;

					default:
						break;
					}

					break;

				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}

		};
	}

	// Tiles the texture over a bitmap of the given size.
	public Bitmap makeBitmapFromTexture(Bitmap bmp, float w, float h)
	{
		// Each tile is shrunk so a whole number of tiles covers the target. Example: w=500 with a
		// 120-wide texture gives cols=500/120+1=5 and tile width 100, so five tiles fill 500
		// exactly. With w=501 the last pixel column stays transparent from truncation. w and h
		// must be positive.
		int cols = (int)w / bmp.getWidth() + 1;
		int rows = (int)h / bmp.getHeight() + 1;

		bmp = Bitmap.createScaledBitmap(bmp, (int)w / cols, (int)h / rows, false);
		Bitmap bmp2 = Bitmap.createBitmap((int)w, (int)h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp2);
		for (int i = 0; i < cols; i++)
			for (int j = 0; j < rows; j++)
				canvas.drawBitmap(bmp, i * bmp.getWidth(), j * bmp.getHeight(), null);
		return bmp2;
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// When the background has not been changed meanwhile, modes 2 and 3 get the empty drawable
		// back.
		if (!isBackgroundChanged)
		{
			if (EraserController.CURRENT_BGD_SELECTED == 2) 
				centerContainer.setBackgroundResource(getResources().getIdentifier("empty_background", "drawable", getPackageName()));
			else if (EraserController.CURRENT_BGD_SELECTED == 3)
				centerContainer.setBackgroundResource(getResources().getIdentifier("empty_background", "drawable", getPackageName()));
		}

		// After returning from the edit screen the last image takes the controller's new erased
		// bitmap. A mutable copy becomes nativeBitmap, the unfiltered source that
		// setImageWithFilter works from. The drawable is rebuilt and the flag cleared so this runs
		// once per return.
		if (EraserController.BACK_FROM_EDIT)
		{
			EraserArea.Img lastImage = eraserArea.getLastImage();
			
			lastImage.b = EraserController.getMyInstance().erasedImage;
			lastImage.nativeBitmap = lastImage.b.copy(lastImage.b.getConfig(), true);
			lastImage.drawable = new BitmapDrawable(this.getResources(), lastImage.b);
			EraserController.BACK_FROM_EDIT = false;
			// Re-applies the filter the last image had, since the swapped-in bitmap is unfiltered.
			if (lastFilter != null)
			{
				eraserArea.selectLastImage();
				setImageWithFilter(getApplicationContext(), lastFilter, lastPosition);
			}
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			View view = this.getCurrentFocus();
			if (view != null) {  
			    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

			// A running cursor timer is stopped and the cursor image removed from the work area.
			if (customHandler != null) {
	        	customHandler.removeCallbacks(updateTimerThread);
	        	workArea.removeLastImageByType(WorkAreaView.TYPE_CURSOR);
            }
		}
	}
	
	@Override
	public void setImageWithFilter(final Context mContext, final GPUImageFilter filter, int position) {
		// Only a selected photo image is filtered. The filter works from nativeBitmap, so filters
		// replace each other instead of stacking. On first use nativeBitmap is filled from the
		// current bitmap b.
		if (eraserArea.isImageSelected() && eraserArea.getSelectedImage() != null && eraserArea.getSelectedImage().resourceType == EraserArea.TYPE_PHOTO)
		{
			EraserArea.Img selectedImage = eraserArea.getSelectedImage();
			Bitmap bitmap = null;
			if (selectedImage.nativeBitmap == null)
			{
				bitmap = selectedImage.b.copy(selectedImage.b.getConfig(), true);
				selectedImage.nativeBitmap = selectedImage.b.copy(selectedImage.b.getConfig(), true);
			}
			else
				bitmap = selectedImage.nativeBitmap.copy(selectedImage.nativeBitmap.getConfig(), true);

			// The working copy is mirrored by the image's flip flags before filtering, so the
			// filtered b carries the flips.
			Matrix matrix = new Matrix();
			if (selectedImage.isFlipX()) {
				matrix.preScale(-1.0f, 1.0f);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			} 

			if (selectedImage.isFlipY()) {
				matrix = new Matrix();
				matrix.preScale(1.0f, -1.0f);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}	
			WorkAreaView.lookAtLastValues = true;
			// GPUImage renders through a freshly built GL surface view, and its filtered output
			// replaces b.
			GPUImage mGPUImage = new GPUImage(mContext);
			GPUImageGLSurfaceView surfaceView = new GPUImageGLSurfaceView(mContext);
			mGPUImage.setGLSurfaceView(surfaceView);
			mGPUImage.setImage(bitmap);
			mGPUImage.setFilter(filter);
			selectedImage.b = mGPUImage.getBitmapWithFilterApplied();
			selectedImage.filterPosition = position;
			
			selectedImage.drawable = new BitmapDrawable(this.getResources(), selectedImage.b);
			// Only a filter on the last image is remembered, because onResume re-applies it to
			// that image alone.
			if (selectedImage == eraserArea.getLastImage())
			{
				lastFilter = filter;
				lastPosition = position;
			}
			eraserArea.invalidate();
			// The intermediate working bitmap is recycled once the filtered result exists.
			bitmap.recycle();
		}
	}

	@Override
	protected void stopSelf() {
		// The memoryClean guard makes repeated calls remove the images only once.
		if(!memoryClean)
		{
			if (eraserArea != null)
				eraserArea.removeAllImages();
			memoryClean = true;
		}
	}
}
