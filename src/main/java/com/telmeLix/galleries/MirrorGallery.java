/*
 * Points the inherited intent at MirrorEditorActivity in jobDone, then defers to NewMainActivity's
 * own jobDone.
 */
package com.telmeLix.galleries;

import android.content.Intent;

import com.telmeLix.MirrorEditorActivity;

public class MirrorGallery extends NewMainActivity {
    @Override
    protected void jobDone() {
        intent = new Intent(this, MirrorEditorActivity.class);
        super.jobDone();
    }
}
