/*
 * Lets the user paint colour back onto a grayscale copy of one photo. On window setup, the first
 * selected path is decoded at a sampled size, rotated by its EXIF data and stretched to the centre
 * container's size. The ScratchView then receives three things: a GPUImage grayscale copy, a blank
 * ARGB_4444 canvas and the colour bitmap. Footer slots 1 to 5 are filled with draw, erase, filter,
 * undo and redo buttons, each tagged with a constant that clickedOnSomethingElse dispatches on.
 * The undo and redo icons switch between enabled and disabled as the ScratchView's path lists fill
 * and empty. Picking a filter rebuilds the view's colour source from the unfiltered startBitmap,
 * and finishing recycles the bitmaps and clears the stroke lists.
 */
package com.telmeLix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.telmeLix.customComponents.ScratchView;
import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.galleries.ColorSplashGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.gpuimage.GPUImageGrayscaleFilter;
import com.telmeLix.helpers.AdsHelper;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.GPUImageGLSurfaceView;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.models.Constants;

/**
 * Colour-splash editor built on EditorActivity; it drives the inherited footer and dialogs through
 * the overridden hooks below.
 */
public class ColorSplashActivity extends EditorActivity{

    ScratchView scratchArea;
    /**
     * The sampled, rotated and scaled colour photo; it stays unfiltered so every filter starts
     * from it rather than from an earlier filter's output.
     */
    Bitmap startBitmap;
    /**
     * Static, so it is shared by every instance; it is set to 38 in onCreate and overwritten with
     * the position passed to setImageWithFilter.
     */
    public static int SPLASH_FILTER_POSITION;
    ImageView tutorial;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the inherited creation already has this layout value.
        displayLayout = R.layout.activity_color_splash;
		super.onCreate(savedInstanceState);
		// populateSplash reads scratchArea.paths, so scratchArea must already have been found by
		// initView before this call.
		populateSplash();
        // Reset on every creation, after the footer has been populated.
        SPLASH_FILTER_POSITION = 38;
    }

    @Override
    public void initView(){
        // The static flag is cleared when the tutorial is tapped, so the overlay stays hidden for
        // the rest of the process.
        if(TelmeLix.DISPLAY_COLOR_SPLASH_TUTORIAL){
            tutorial = (ImageView) findViewById(R.id.tutorial);
            // Drawables are looked up by name at runtime rather than through R constants.
            tutorial.setImageResource(getResources().getIdentifier("color_splash_tutorial", "drawable", getPackageName()));
            tutorial.setVisibility(View.VISIBLE);

            tutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                    TelmeLix.DISPLAY_COLOR_SPLASH_TUTORIAL = false;
                }
            });
        }

        // Found before super.initView runs, so it is in place for the inherited setup.
        scratchArea = (ScratchView) findViewById(R.id.scratchArea);
        super.initView();
    }

    @Override
	public void firstInitWindow() {
        // On API 24 and above the path is parsed as a Uri and decoded through the context; older
        // versions decode from the plain path string.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Requested size is 125 scaled and rounded by +0.5f; for example, scale 2.0 gives
            // (int)250.5 = 250 pixels on each side.
            startBitmap =  ImageHelper.decodeSampledBitmapFromResource(Uri.parse(allPath[0]), getApplicationContext(),(int) (125 * scale + 0.5f), (int) (125 * scale + 0.5f));
        }
        else{
            startBitmap =  ImageHelper.decodeSampledBitmapFromResource(allPath[0],(int) (125 * scale + 0.5f), (int) (125 * scale + 0.5f));

        }

        // A failed decode or rotation yields null; the toast, finish and return keep the GPU steps
        // below from running on a missing bitmap.
        startBitmap = ExifUtil.rotateBitmap(getApplicationContext(), allPath[0], startBitmap);
        if(startBitmap == null){
            Toast.makeText(this, getString(R.string.error_photos), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
		// Stretched to the container's layout width and height, ignoring the photo's aspect; these
		// params must hold positive pixel sizes, because a negative MATCH_PARENT or WRAP_CONTENT
		// value makes createScaledBitmap throw.
		startBitmap = Bitmap.createScaledBitmap(startBitmap, centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height, true);
        // Renders offscreen through its own GLSurfaceView to produce a grayscale copy of the same
        // size.
        GPUImage mGpuImage = new GPUImage(ColorSplashActivity.this);
        mGpuImage.setGLSurfaceView(new GPUImageGLSurfaceView(ColorSplashActivity.this));
        mGpuImage.setImage(startBitmap);
        mGpuImage.setFilter(new GPUImageGrayscaleFilter());

        scratchArea.tmpBitmap = mGpuImage.getBitmapWithFilterApplied();;
        // Blank drawing target with the same size as the photo; scratchArea.c draws into it.
        scratchArea.bmpForCanvas = Bitmap.createBitmap(startBitmap.getWidth(), startBitmap.getHeight(),
                Bitmap.Config.ARGB_4444);
        scratchArea.c = new Canvas(scratchArea.bmpForCanvas);
        // Until a filter is chosen, scratchArea.startBitmap and the field startBitmap are the same
        // object.
        scratchArea.startBitmap = startBitmap;
        scratchArea.setScratchWidth(TelmeLix.CURRENT_BRUSH_STROKE);
        progressBar.setVisibility(View.GONE);
        progressBar.clearAnimation();
        // A saved aspect is applied, stored as the current one, and followed by a refresh of width
        // and highlight.
        if(realAspectForColorSplash != null && !realAspectForColorSplash.equals("")){
            setAspectRation(realAspectForColorSplash);
            TelmeLix.CURRENT_ASPECT = realAspectForColorSplash;
            refreshColorSplashIfExist(null);
        }

	}

	/**
	 * Marks main button 0 as selected and switches the main type to SPLASH. It then fills
	 * sub-footer slots 1 to 5, tagging each slot with the SPLASH_* constant that
	 * clickedOnSomethingElse compares against.
	 */
	public void populateSplash(){
	    refreshAlloptions(TelmeLix.SPLASH);
		getImageViewByNumber(0, true).setBackgroundResource(getResources().getIdentifier("footer_btn_selected", "drawable", getPackageName()));
		toolMenuLayout.setVisibility(View.VISIBLE);
        currentMainType = TelmeLix.SPLASH;
		changeMainType(currentMainType);
		WHAT_IS_SELECTED = TelmeLix.SPLASH;
        notifyWhatIsSelectChange(WHAT_IS_SELECTED);
		getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("icon_draw", "drawable", getPackageName()));
		getImageViewByNumber(1, false).setTag(TelmeLix.SPLASH_DRAW);
		getImageViewByNumber(1, false).setVisibility(View.VISIBLE);

        getImageViewByNumber(2, false).setImageResource(getResources().getIdentifier("icon_eraser", "drawable", getPackageName()));
        getImageViewByNumber(2, false).setTag(TelmeLix.SPLASH_ERASE);
        getImageViewByNumber(2, false).setVisibility(View.VISIBLE);
        // selectDrawOrErase only sets a highlight; the block at the end of this method also clears
        // the other button.
        selectDrawOrErase();

        getImageViewByNumber(3, false).setImageResource(getResources().getIdentifier("icon_filter", "drawable", getPackageName()));
        getImageViewByNumber(3, false).setTag(TelmeLix.SPLASH_FILTER);
        getImageViewByNumber(3, false).setVisibility(View.VISIBLE);

        // Undo shows as enabled only while strokes exist; redo below shows as enabled only while
        // undone strokes exist.
        if(scratchArea.paths.size() > 0){
            getImageViewByNumber(4, false).setImageResource(getResources().getIdentifier("icon_undo_button", "drawable", getPackageName()));
        }
        else{
            getImageViewByNumber(4, false).setImageResource(getResources().getIdentifier("icon_undo_button_disabled", "drawable", getPackageName()));
        }
        getImageViewByNumber(4, false).setTag(TelmeLix.SPLASH_UNDO);
        getImageViewByNumber(4, false).setVisibility(View.VISIBLE);


        if(scratchArea.undonePaths.size() > 0){
            getImageViewByNumber(5, false).setImageResource(getResources().getIdentifier("icon_redo_button", "drawable", getPackageName()));
        }
        else{
            getImageViewByNumber(5, false).setImageResource(getResources().getIdentifier("icon_redo_button_disabled", "drawable", getPackageName()));
        }
        getImageViewByNumber(5, false).setTag(TelmeLix.SPLASH_REDO);
        getImageViewByNumber(5, false).setVisibility(View.VISIBLE);

        // Exactly one of draw (slot 1) and erase (slot 2) ends up highlighted, matching the view's
        // current mode.
        if(scratchArea == null || scratchArea.eraser) {
            getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
            getImageViewByNumber(2, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));

        } else {
            getImageViewByNumber(2, false).setBackgroundColor(Color.TRANSPARENT);
            getImageViewByNumber(1, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));

        }

	}

    @Override
    public void checkWhatToSelect(int currentType){
        // Splash-specific selection applies only when Constants reports splash mode; otherwise the
        // superclass decides.
        if(Constants.getInstance(getApplicationContext()).isSplash()){
            try{
                // With an empty image list the index is -1, which throws and lands in the catch
                // block, so the splash footer is rebuilt.
                int lastImageType = workArea.images.get(workArea.getNumOfImages()-1).resourceType;
                if(currentMainType == TelmeLix.SPLASH){
                    // Hides slots 0 to 6, clears both footers' backgrounds and restores full image
                    // alpha (255 of 0 to 255) before repopulating.
                    for(int i =0; i <=6; i++){
                        getImageViewByNumber(i, false).setVisibility(View.GONE);
                        getImageViewByNumber(i, true).setBackgroundColor(Color.TRANSPARENT);
                        getImageViewByNumber(i, false).setBackgroundColor(Color.TRANSPARENT);
                        getImageViewByNumber(i, false).setAlpha(255);
                    }
                    populateSplash();
                }
                // DRAW wins first. Otherwise a text or sticker image that was added last is
                // reselected, unless that type is already current. Failing both, the splash footer
                // is rebuilt, so in SPLASH mode it can be populated twice.
                if(currentMainType == TelmeLix.DRAW){
                    populateDraw();
                }else if(lastImageType == WorkAreaView.TYPE_TEXT && currentType != WorkAreaView.TYPE_TEXT){
                    workArea.selectLastImageByType(WorkAreaView.TYPE_TEXT);
                    populateTextFooter();
                }
                else if(lastImageType == WorkAreaView.TYPE_STICKER && currentType != WorkAreaView.TYPE_STICKER){
                    workArea.selectLastImageByType(WorkAreaView.TYPE_STICKER);
                    populateStickerFooter();
                }
                else{
                    for(int i =0; i <=6; i++){
                        getImageViewByNumber(i, false).setVisibility(View.GONE);
                        getImageViewByNumber(i, true).setBackgroundColor(Color.TRANSPARENT);
                        getImageViewByNumber(i, false).setBackgroundColor(Color.TRANSPARENT);
                        getImageViewByNumber(i, false).setAlpha(255);
                    }
                    populateSplash();
                }
            }catch (Exception e){
                e.printStackTrace();
                for(int i =0; i <=6; i++){
                    getImageViewByNumber(i, false).setVisibility(View.GONE);
                    getImageViewByNumber(i, true).setBackgroundColor(Color.TRANSPARENT);
                    getImageViewByNumber(i, false).setBackgroundColor(Color.TRANSPARENT);
                    getImageViewByNumber(i, false).setAlpha(255);
                }
                populateSplash();
            }
        }
        else{
            super.checkWhatToSelect(currentType);
        }
    }

    @Override
    public void selectSpecificType(){
        // Same reset as in checkWhatToSelect, followed by the splash footer.
        for(int i =0; i <=6; i++){
            getImageViewByNumber(i, false).setVisibility(View.GONE);
            getImageViewByNumber(i, true).setBackgroundColor(Color.TRANSPARENT);
            getImageViewByNumber(i, false).setBackgroundColor(Color.TRANSPARENT);
            getImageViewByNumber(i, false).setAlpha(255);
        }
        populateSplash();
    }

    @Override
    public void clickedOnSomethingElse(View v, int type){
        // Draw's highlight is kept only in the DRAW and SPLASH modes.
        if (currentMainType != TelmeLix.DRAW && currentMainType != TelmeLix.SPLASH) {
            getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
        }
        // Erase's highlight survives only in SPLASH mode while the eraser is active; every other
        // case clears it.
        if(currentMainType == TelmeLix.SPLASH && (scratchArea == null || !scratchArea.eraser)){
            getImageViewByNumber(2, false).setBackgroundColor(Color.TRANSPARENT);
        }
        else if(currentMainType != TelmeLix.SPLASH){
            getImageViewByNumber(2, false).setBackgroundColor(Color.TRANSPARENT);
        }

        // The view is re-resolved by id, which returns the first match in the hierarchy.
        ImageView imageView  = (ImageView) findViewById(v.getId());
        if(type == TelmeLix.SPLASH){
            refreshAlloptions(type);
            // The main bar is given a weight sum of 6.
            toolMenuLayout.setWeightSum(6.0f);
            imageView.setBackgroundResource(getResources().getIdentifier("footer_btn_selected", "drawable", getPackageName()));
            currentMainType = type;
            changeMainType(currentMainType);
            populateSplash();
        }
		else if(type == TelmeLix.SPLASH_DRAW){
            scratchArea.setDraw();
            imageView.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
            getImageViewByNumber(2, false).setBackgroundColor(Color.TRANSPARENT);
            openDialog(TelmeLix.SPLASH_DRAW, false);
        }
        else if(type == TelmeLix.SPLASH_ERASE){
            scratchArea.setErase();
            imageView.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
            getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
            openDialog(TelmeLix.SPLASH_ERASE, false);
        }
        else if(type == TelmeLix.SPLASH_FILTER){
            // The first path is stored in the shared static field before the filter dialog opens.
            TelmeLix.selectedPath = allPath[0];

            openDialog(TelmeLix.FILTER, false);
        }
        else if(type == TelmeLix.SPLASH_UNDO){
            // After undo, only the undo icon can become disabled and only the redo icon can become
            // enabled; redo mirrors this below.
            scratchArea.onClickUndo();
            if(scratchArea.paths.size() == 0){
                imageView.setImageResource(getResources().getIdentifier("icon_undo_button_disabled", "drawable", getPackageName()));
            }

            if(scratchArea.undonePaths.size() > 0){
                getImageViewByTypeInTag(TelmeLix.SPLASH_REDO, false).setImageResource(getResources().getIdentifier("icon_redo_button", "drawable", getPackageName()));
            }
            selectDrawOrErase();
        }
        else if(type == TelmeLix.SPLASH_REDO){
            scratchArea.onClickRedo();
            if(scratchArea.undonePaths.size() == 0){
                imageView.setImageResource(getResources().getIdentifier("icon_redo_button_disabled", "drawable", getPackageName()));
            }

            if(scratchArea.paths.size() > 0){
                getImageViewByTypeInTag(TelmeLix.SPLASH_UNDO, false).setImageResource(getResources().getIdentifier("icon_undo_button", "drawable", getPackageName()));
            }
            selectDrawOrErase();
        }
        else{
            // Any other type just forces a full redraw of the strokes.
            scratchArea.drawAll = true;
            scratchArea.invalidate();
        }
    }

    @Override
    public void refreshColorSplashIfExist(View v){
        scratchArea.drawAll = true;
        // Width follows the mode: the brush stroke when drawing, the erase stroke when erasing.
        if(!scratchArea.eraser){
            scratchArea.setScratchWidth(TelmeLix.CURRENT_BRUSH_STROKE);
        }
        else{
            scratchArea.setScratchWidth(TelmeLix.CURRENT_ERASE_STROKE);
        }
        if(currentMainType == TelmeLix.SPLASH) {
            selectDrawOrErase();
        }
        scratchArea.invalidate();
    }
    @Override
	public void setImageWithFilter(Context mContext, GPUImageFilter filter, int position){
        // Flags a size reset before the colour source is replaced.
        scratchArea.firstSizeChanged = true;
        GPUImage mGpuImage = new GPUImage(mContext);
        mGpuImage.setGLSurfaceView(new GPUImageGLSurfaceView(mContext));
        // Rescales the unfiltered photo to the view's current source size. Filters therefore never
        // stack: choosing A and then B shows only B.
        mGpuImage.setImage(Bitmap.createScaledBitmap(startBitmap, scratchArea.startBitmap.getWidth(), scratchArea.startBitmap.getHeight(), true));
        mGpuImage.setFilter(filter);
        scratchArea.startBitmap = mGpuImage.getBitmapWithFilterApplied();
        scratchArea.drawAll = true;
        scratchArea.invalidate();
        // Records the chosen filter's position in the static field.
        SPLASH_FILTER_POSITION = position;
        selectDrawOrErase();
	}

    /**
     * Sets the selected background on the active mode's button without clearing the other one.
     */
    private void selectDrawOrErase(){
        if(scratchArea.eraser) {
            getImageViewByNumber(2, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
        }
        else{
            getImageViewByNumber(1, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
        }
    }

    @Override
    public boolean checkIfSpecificTypeIsSelect(){
        if(Constants.getInstance(getApplicationContext()).isSplash()){
            if(currentMainType == TelmeLix.SPLASH){
                populateSplash();
                return true;
            }
        }
        return false;
    }

    @Override
    public void setAspectRation(String aspectRatio){
        // The size flag is set before the superclass applies the new ratio.
        scratchArea.firstSizeChanged = true;
        super.setAspectRation(aspectRatio);
    }

    /**
     * Each non-null bitmap is recycled before its reference is dropped. The stroke and paint lists
     * are emptied, so undo and redo have nothing left afterwards.
     */
    @Override
    public void onActivityFinish(){
        if(scratchArea.tmpBitmap != null){
            scratchArea.tmpBitmap.recycle();
        }
        if (scratchArea.startBitmap != null) {
            scratchArea.startBitmap.recycle();
        }
        if (scratchArea.mFillCache != null) {
            scratchArea.mFillCache.recycle();
        }
        if(startBitmap != null){
            startBitmap.recycle();
        }
        scratchArea.mFillCache = null;
        scratchArea.startBitmap = null;
        scratchArea.tmpBitmap = null;
        scratchArea.paths.clear();
        scratchArea.undonePaths.clear();
        scratchArea.undonePaints.clear();
        scratchArea.paints.clear();
        scratchArea.c = null;
        scratchArea.mFillCanvas = null;

        startBitmap = null;
    }

    @Override
    public void openActivityToAddNewImage() {
        // Reopens the colour-splash gallery for one image with request code 1 and startNewActivity
        // false, so the result comes back to this activity.
        TelmeLix.WANT_TO_ADD_NEW_IMAGES = true;
        Intent intent = new Intent(this, ColorSplashGallery.class);
        intent.putExtra("startNewActivity", false);
        NewMainActivity.CURRENT_MAX_SELECT = 1;
        startActivityForResult(intent, 1);
    }

    @Override
    public void openActivityOnFinish(){
        // Same gallery and one-image limit, but startNewActivity is true and no result is awaited.
        Intent intent = new Intent(this, ColorSplashGallery.class);
        intent.putExtra("startNewActivity", true);
        NewMainActivity.CURRENT_MAX_SELECT = 1;
        startActivity(intent);
    }

    @Override
    protected void stopSelf(){
        // Skipped entirely once memoryClean is set; otherwise the scratch view is stopped and the
        // local bitmap freed before the superclass runs.
        if(!memoryClean){
            if(scratchArea != null){
                scratchArea.onStop();
            }
            if(startBitmap != null){
                startBitmap.recycle();
                startBitmap = null;
            }
            super.stopSelf();
        }
    }

    @Override
    public void onBannerLoaded(AdView mAdViewBanner){
        // The banner is shown only after it loads.
        mAdViewBanner.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerClicked(){
        // A click re-initialises the banner through the shared ads helper.
        AdsHelper.getInstance().initBanner(this);
    }
}
