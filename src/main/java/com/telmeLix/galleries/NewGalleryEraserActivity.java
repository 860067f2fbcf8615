/*
 * Serves as the eraser gallery: it lists three background tiles ahead of the photos and sends
 * either a picked photo or a background choice to the eraser editor. Each path sets
 * EraserController.CURRENT_BGD_SELECTED before leaving: 3 for a photo, 2 for no background, 0 for
 * color and 1 for pattern, the last two after a dialog. When CLICKED_ON_EDIT is set, the activity
 * returns RESULT_OK instead of starting the editor.
 */
package com.telmeLix.galleries;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gallery.adapter.ThumbPhotoAdapter;
import com.telmeLix.DialogActivity;
import com.telmeLix.EraserEditorActivity;
import com.telmeLix.R;
import com.telmeLix.helpers.AdsHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.eraser.EraserController;

import java.util.ArrayList;

public class NewGalleryEraserActivity extends NewMainActivity implements ThumbPhotoAdapter.ICustomComponentListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(findViewById(R.id.infoTextView) != null) {
			findViewById(R.id.infoTextView).setVisibility(View.GONE);
		}
		
		// Drawable ids are looked up by name, and their order matches cases 0, 1 and 2 in
		// onCustomComponentClicked.
		ArrayList<Object> customElements = new ArrayList<>();

		customElements.add(getResources().getIdentifier("no_bgd", "drawable", getPackageName()));
		customElements.add(getResources().getIdentifier("color_bgd", "drawable", getPackageName()));
		customElements.add(getResources().getIdentifier("patterns_bgd", "drawable", getPackageName()));
		
		gridGallery.insertCustomElements(customElements);
		gridGallery.setPadding(0, 0, 0, 0);
	}
	
	@Override
	protected void jobDone() {
		TelmeLix.getInstance().mNewGalleryEraserActivity = this;
		
		intent = new Intent(this, EraserEditorActivity.class);
		
		// The selected paths are copied into one array, which is stored both in TelmeLix.allPaths
		// and in the all_path extra.
		ArrayList<String> selected = gridGallery.getSelectedImages();
		String[] allPath = new String[selected.size()];
		for (int i = 0; i < allPath.length; i++) {
			allPath[i] = selected.get(i);
		}
		
		TelmeLix.allPaths = allPath;
		EraserController.CURRENT_BGD_SELECTED = 3;
		
		intent.putExtra("all_path", allPath);
		
		setResult(Activity.RESULT_OK, intent);
		
		if (!EraserController.CLICKED_ON_EDIT) {
			startActivity(intent);
		}
		
		finish();
	}
	
	@Override
	public void onCustomComponentClicked(int id) {
		switch(id) {
			case 0:
				//NO_BGD
				EraserController.CURRENT_BGD_SELECTED = 2;
				TelmeLix.CURRENT_BACKGROUND = EraserController.CURRENT_BACKGROUND;
				
				if (!EraserController.CLICKED_ON_EDIT) {
					startActivity(new Intent(this, EraserEditorActivity.class));
				} else {
					setResult(RESULT_OK);
				}
				
				finish();
				break;
			case 1:
				//COLOR_BGD
				EraserController.CURRENT_BGD_SELECTED = 0;
				openDialog();
				break;
			case 2:
				//PATERNS_BGD
				EraserController.CURRENT_BGD_SELECTED = 1;
				openDialog();
				break;
		}
	}
	
	private void openDialog() {
		Intent intent = new Intent(this, DialogActivity.class);
		intent.putExtra("type", TelmeLix.BACKGROUND);
		// Request code 123 marks the background dialog for onActivityResult.
		startActivityForResult(intent, 123);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 123) { // 123 BACKGROUNDS GALLERY MENU
			if (resultCode == RESULT_OK) {
				if (!EraserController.CLICKED_ON_EDIT) {
					startActivity(new Intent(this, EraserEditorActivity.class));
				} else {
					setResult(RESULT_OK);
				}
				// The interstitial is shown whether the dialog succeeded or was cancelled, but
				// only success closes this gallery.
				AdsHelper.getInstance().showInterstitialForAction(this, "Back");
				
				finish();
			} else {
				AdsHelper.getInstance().showInterstitialForAction(this, "Back");
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Selections are cleared each time the activity comes to the front, so returning from the
		// editor starts with none.
		gridGallery.deselectAll();
	}
}
