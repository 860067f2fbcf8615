/*
 * Points the inherited intent at EditorActivity in jobDone, then defers to NewMainActivity's own
 * jobDone.
 */
package com.telmeLix.galleries;

import android.content.Intent;

import com.telmeLix.EditorActivity;

public class FreeHandGallery extends NewMainActivity {
    @Override
    protected void jobDone() {
        intent = new Intent(this, EditorActivity.class);
        super.jobDone();
    }
}
