/*
 * Splits the current collage mask into transparent regions and lets the user fill each region with
 * a gallery photo before opening the collage editor. On the first window focus change,
 * populateIndicator scans the mask, builds one region bitmap per accepted region and shows them in
 * a horizontal indicator strip. The lists bitmaps, isSelected, selectedPaths and
 * selectedGalleryPaths share one index per region. Gallery picks go through itemSelected to
 * select, which clips the photo into the first free region, while gallery deselects and indicator
 * taps restore the plain region. jobDone hands the per-region paths to the editor, and stopSelf
 * recycles the bitmaps once.
 */
package com.telmeLix.galleries;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallery.model.Photo;
import com.telmeLix.CollageEditorActivity;
import com.telmeLix.R;
import com.telmeLix.adapters.IndicatorAdapter;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.helpers.collage.CollageHelper;
import com.telmeLix.helpers.floodFill.FloodFillThread;

import java.util.ArrayList;

public class NewCollageGallery extends NewMainActivity implements IndicatorAdapter.IndicatorInterface
{

	private RecyclerView indicatorsListView;
	
	IndicatorAdapter mIndicatorAdapter;
	
	/**
	 * Holds the unfilled bitmap of each region; select reads it to build previews and deselect
	 * reads it to restore them, so it must stay parallel to the adapter's list.
	 */
	public static ArrayList<Bitmap> bitmaps;
	
	/**
	 * One entry per region, holding "" while the region is empty; jobDone passes these on in
	 * region order.
	 */
	public ArrayList<String> selectedPaths;
	/**
	 * Path last put into each region from the gallery, used by onIndicatorItemClick to deselect
	 * that photo in the grid.
	 */
	public ArrayList<String> selectedGalleryPaths;
	
	boolean firstIn = true;
	
	Bitmap mask = null;
	Bitmap selectedImageBitmap;
	Paint paint;
	Bitmap flood = null;
	public Point dot;
	FloodFillThread mFloodFillThread;
	int[] floodPixels;
	ArrayList<Boolean> isSelected;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		contentView = R.layout.activity_new_collage_gallery;
		super.onCreate(savedInstanceState);
		
		indicatorsListView = (RecyclerView)findViewById(R.id.indicatorsListView);
		indicatorsListView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
		
		findViewById(R.id.infoTextView).setVisibility(View.GONE);
		
		selectedPaths = new ArrayList<>();
		selectedGalleryPaths = new ArrayList<>();
	}
	
	@Override
	public void onWindowFocusChanged (boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		// populateIndicator runs only on the first focus change; later focus changes would
		// otherwise rebuild the regions and reset every selection.
		if(firstIn){
			firstIn = false;
			populateIndicator();
		}
	}
	
	private void populateIndicator(){

		indicatorsListView.setLayoutManager(new LinearLayoutManager(
				getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));

		// Requested at 400 by 400 through the sampling helper; the region bitmaps and later photo
		// decodes use whatever size this call returns.
		mask = Resources.decodeSampledBitmapFromResource(getResources(), TelmeLix.getInstance().CURRENT_COLLAGE, 400, 400);
		
		if (null != mask) {
			bitmaps = new ArrayList<Bitmap>();
			isSelected = new ArrayList<>();
			
			paint = new Paint();
			paint.setAntiAlias(false);
			paint.setFilterBitmap(true);
			paint.setDither(false);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

			
			CollageHelper.maskWidth = mask.getWidth();
			CollageHelper.maskHeight = mask.getHeight();
			// Pixels are stored row by row, so pixel (x, y) sits at y * width + x; in a 400-wide
			// mask, (5, 2) is index 805.
			CollageHelper.pixels = new int[mask.getWidth() * mask.getHeight()];
			mask.getPixels(CollageHelper.pixels, 0, mask.getWidth(), 0, 0,
					mask.getWidth(), mask.getHeight());
			
			// pixelsChecked uses the same indexing; the scan below starts a region only from a
			// transparent pixel not yet marked, and marks each opaque pixel straight away.
			CollageHelper.pixelsChecked = new boolean[CollageHelper.pixels.length];
			
			for (int i = 0; i < CollageHelper.pixelsChecked.length; i++) {
				CollageHelper.pixelsChecked[i] = false;
			}

			for (int i = 0; i < mask.getHeight(); i++) {
				for (int j = 0; j < mask.getWidth(); j++) {
					if (CheckPixel(i * mask.getWidth() + j)) {
						if (!CollageHelper.pixelsChecked[i * mask.getWidth() + j]) {
							flood = Bitmap.createBitmap(mask.getWidth(),
									mask.getHeight(),
									Bitmap.Config.ARGB_4444);
							
							dot = new Point(j, i);
						
							
							// Each region gets its own bitmap and pixel buffer, so regions found
							// later do not overwrite earlier ones already stored in bitmaps.
							floodPixels = new int[mask.getWidth() * mask.getHeight()];
							mFloodFillThread = new FloodFillThread(null, null, flood, dot, Color.BLACK, Color.RED, floodPixels, true);
							
							// Regions whose aliasCounter is 10 or less are dropped; an accepted
							// region adds one empty slot to each of the four parallel lists.
							if (mFloodFillThread.aliasCounter > 10) {
								
								selectedPaths.add("");
								selectedGalleryPaths.add("");
								bitmaps.add(flood);
								isSelected.add(false);
							}
							
						}

					} else {
						CollageHelper.pixelsChecked[i * mask.getWidth() + j] = true;
					}
				}
			}
			
			// The gallery may select exactly as many photos as there are accepted regions.
			CURRENT_MAX_SELECT = selectedPaths.size();
			gridGallery.setMaxSelected(CURRENT_MAX_SELECT);
			
			mIndicatorAdapter = new IndicatorAdapter(NewCollageGallery.this, bitmaps);
			mIndicatorAdapter.setMyInstance(NewCollageGallery.this);
	        indicatorsListView.setAdapter(mIndicatorAdapter);
	        
	     // Deallocating memory
	        CollageHelper.pixels = null;
	        CollageHelper.pixelsChecked = null;
			
	        // A photo shared into the app is preselected in the grid, only after the regions and
	        // the adapter exist.
	        if(pathFromShare != null && !pathFromShare.equals("")){
	        	gridGallery.select(pathFromShare);
	        }

			indicatorsListView.setBackgroundColor(Color.parseColor("#7f000000"));
		}
	}
	
	/**
	 * Reads the alpha byte of an ARGB pixel: 0x00FFFFFF gives 0 and returns true, while 0x80000000
	 * gives 0x80 and returns false, so only fully transparent mask pixels belong to a region.
	 */
	protected boolean CheckPixel(int px) {
		int A = (CollageHelper.pixels[px] >>> 24) & 0xff;
		if (A == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Unfilled regions reach the editor as "" in allPath, because the array copies selectedPaths
	 * slot by slot; the editor is started only when isStartNewActivity allows it, otherwise only
	 * the result is set.
	 */
	@Override
	protected void jobDone() {
		intent = new Intent(this, CollageEditorActivity.class);
	
		TelmeLix.getInstance().mNewCollageGallery = this;
		
		ArrayList<String> selected = selectedPaths;

		String[] allPath = new String[selected.size()];
		for (int i = 0; i < allPath.length; i++) {
			allPath[i] = selected.get(i);
		}
        
        TelmeLix.allPaths = allPath;
		
		if (intent != null) {
			
			intent.putExtra("all_path", allPath);

			setResult(Activity.RESULT_OK, intent);
			
			if (isStartNewActivity()) {
				startActivity(intent);
			} 
		} 
	}
	
	@Override
	public void itemSelected(Object photo)
	{
		if(photo instanceof Photo)
		{
			// From Android N on, a photo is tracked by its URI string, and earlier by its file
			// path; itemDeselected uses the same form so deselect can match selectedPaths.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
				select(((Photo)photo).getUri().toString());
			}else {
				select(((Photo)photo).getPath());
			}
		}
	}
	
	/**
	 * Fills only the first region not yet selected, and changes nothing if every region is filled.
	 * If that region's bitmap or the decoded photo is null or recycled, the loop stops without
	 * marking anything.
	 */
	private void select(String path)
	{
		if(bitmaps == null){
			return;
		}
		for (int i = 0; i < bitmaps.size(); i++) {
			if(isSelected.get(i)){
				continue;
			}
			//decode original image with scaling
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
				// The photo is decoded at the mask size so it lines up with the region bitmap
				// drawn from the origin.
				selectedImageBitmap = Resources.decodeSampledBitmapFromResource(Uri.parse(path),
						getApplicationContext(), CollageHelper.maskWidth, CollageHelper.maskHeight);
			} else{
				selectedImageBitmap = Resources.decodeSampledBitmapFromResource(path, CollageHelper.maskWidth, CollageHelper.maskHeight);
			}
			
			if (bitmaps.get(i) == null || bitmaps.get(i).isRecycled()) {
				Log.i("RECYCLE", "onCollageClick");
				break;
			}
			
			Bitmap flood = bitmaps.get(i);
			// Drawing goes onto a mutable copy, so the plain region in bitmaps survives for
			// restoring later.
			Bitmap result = flood.copy(bitmaps.get(i).getConfig(), true);
			Canvas canvas = new Canvas(result);
			Paint paint1 = new Paint();
			paint1.setAntiAlias(true);
			paint1.setFilterBitmap(true);
			paint1.setDither(false);
			paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			
			if (selectedImageBitmap == null
					|| selectedImageBitmap.isRecycled()) {
				Log.i("RECYCLE", "onCollageClick drawBitmap");
				break;
			}
			
			// With SRC_IN the photo shows only where the region copy already has alpha, which
			// clips it to the region's shape.
			canvas.drawBitmap(selectedImageBitmap.copy(selectedImageBitmap.getConfig(), true), new Matrix(), paint1);

			// Only the adapter's list gets the composite, while bitmaps keeps the original region.
			mIndicatorAdapter.bitmaps.set(i, result);

			if (selectedImageBitmap != null && !selectedImageBitmap.isRecycled()) {
				selectedImageBitmap.recycle();
				selectedImageBitmap = null;
			}
			
			isSelected.set(i, true);
			selectedPaths.set(i, path);
			mIndicatorAdapter.notifyItemChanged(i);
			indicatorsListView.smoothScrollToPosition(i);

			boolean showGalleryOkButton = true;
			// The OK button appears once no slot in selectedPaths is empty.
			for (int j = 0; j < bitmaps.size(); j++) {
				if (selectedPaths.get(j).equals("")) {
					showGalleryOkButton = false;
					break;
				}
			}
			if (showGalleryOkButton) {
				btnGalleryOk.setVisibility(View.VISIBLE);
			}
			selectedGalleryPaths.set(i, path);
			
			break;
		}
	}
	
	/**
	 * Clears the first region whose path matches and restores its plain bitmap; the OK button is
	 * hidden even when no region matches.
	 */
	private void deselect(String path)
	{
		btnGalleryOk.setVisibility(View.GONE);
		if(path != null)
		{
			for (int i = 0; i < bitmaps.size(); i++) {
				if(selectedPaths.get(i) == null){
					continue;
				}
	        	if(path.equals(selectedPaths.get(i))){
	        		mIndicatorAdapter.bitmaps.set(i, bitmaps.get(i));
					mIndicatorAdapter.notifyItemChanged(i);
					selectedPaths.set(i, "");
					isSelected.set(i, false);
					btnGalleryOk.setVisibility(View.GONE);
					return;
	        	}
	        }
		}
	}
	
	@Override
	public void itemDeselected(Object photo) 
	{
		super.itemDeselected(photo);
		if(photo instanceof Photo)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
				deselect(((Photo)photo).getUri().toString());
			}else{
				deselect(((Photo)photo).getPath());
			}
		}
	}
	
	@Override
	public void onIndicatorItemClick(int id) 
	{
		// Tapping an indicator empties that region, and if it held a gallery photo, the grid is
		// told to deselect that path too.
		selectedPaths.set(id, "");
		String _path = selectedGalleryPaths.get(id);

		if (!_path.equals("")) {
			gridGallery.deselect(_path);
		}

		isSelected.set(id, false);
		selectedGalleryPaths.set(id, "");

		// The size check covers an adapter list shorter than id, for example after stopSelf has
		// replaced it with an empty list.
		if (mIndicatorAdapter != null && mIndicatorAdapter.bitmaps != null
				&& id < mIndicatorAdapter.bitmaps.size()) {
			mIndicatorAdapter.bitmaps.set(id, bitmaps.get(id));
			mIndicatorAdapter.notifyItemChanged(id);
		}

		selectedPaths.set(id, "");

		btnGalleryOk.setVisibility(View.GONE);
		isSelected.set(id, false);
	}
	
	@Override
	public void stopSelf() 
	{
		// memoryClean makes the cleanup run once. Restored indicator entries hold the same object
		// as bitmaps, so the isRecycled checks keep the second loop from recycling it twice.
		if (!memoryClean) {

			if (bitmaps != null) {
				for (int j = 0; j < bitmaps.size(); j++) {
					if (bitmaps.get(j) != null && !bitmaps.get(j).isRecycled()) {
						bitmaps.get(j).recycle();
						bitmaps.set(j, null);
					}
				}
				// The lists are replaced with empty ones rather than left null, so later loops
				// over their size run zero times.
				bitmaps.clear();
				bitmaps = null;
				bitmaps = new ArrayList<Bitmap>();
			}

			

			// MEMORY MANAGEMENT
			if (mIndicatorAdapter != null && mIndicatorAdapter.bitmaps != null) {
				for (int j = 0; j < mIndicatorAdapter.bitmaps.size(); j++) {
					if (mIndicatorAdapter.bitmaps.get(j) != null
							&& !mIndicatorAdapter.bitmaps.get(j).isRecycled()) {

						mIndicatorAdapter.bitmaps.get(j).recycle();
						mIndicatorAdapter.bitmaps.set(j, null);
					}
				}
				mIndicatorAdapter.bitmaps.clear();
				mIndicatorAdapter.bitmaps = null;
				mIndicatorAdapter.bitmaps = new ArrayList<Bitmap>();
			}

			if (selectedImageBitmap != null
					&& !selectedImageBitmap.isRecycled()) {
				selectedImageBitmap.recycle();
				selectedImageBitmap = null;
			}

			if (flood != null) {
				flood.recycle();
			}
			flood = null;

			if (mask != null) {
				mask.recycle();
			}
			mask = null;

			memoryClean = true;
		}
	}
}
