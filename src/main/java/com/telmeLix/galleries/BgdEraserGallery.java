package com.telmeLix.galleries;

import android.content.Intent;

import com.telmeLix.EraseBackgroundActivity;
import com.telmeLix.helpers.appHelpers.TelmeLix;

/** Picks the photo to cut out; stays open so that Back from the eraser returns here. */
public class BgdEraserGallery extends NewMainActivity {
    @Override
    protected void jobDone() {
        // Registered on the shared instance so other code can reach it while the eraser is open.
        TelmeLix.getInstance().mBgdEraserGallery = this;
        intent = new Intent(this, EraseBackgroundActivity.class);
        // The selection is also kept in TelmeLix.allPaths besides the intent extra.
        TelmeLix.allPaths = gridGallery.getSelectedImages().toArray(new String[0]);
        intent.putExtra("all_path", TelmeLix.allPaths);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The selection is cleared every time the gallery comes back to the front, so each visit
        // starts a new pick.
        gridGallery.deselectAll();
    }
}
