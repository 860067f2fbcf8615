package com.telmeLix.galleries;

import android.content.Intent;

import com.telmeLix.BlenderEditorActivity;

/** The blender needs two photos; it goes on by itself once both are picked (there is no OK button). */
public class BlenderGallery extends NewMainActivity {
    /**
     * Reaching the pick limit ends picking at once; path is not read.
     */
    @Override
    public void itemMaxReached(Object path) {
        jobDone();
    }

    @Override
    protected void jobDone() {
        // The chosen photos go on to the blender editor.
        intent = new Intent(this, BlenderEditorActivity.class);
        super.jobDone();
    }
}
