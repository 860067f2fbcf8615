/*
 * Points the inherited intent field at SelectFacesActivity in jobDone, then defers to
 * NewMainActivity's own jobDone.
 */
package com.telmeLix.galleries;

import android.content.Intent;

import com.telmeLix.SelectFacesActivity;

public class FaceSwapGallery extends NewMainActivity {
    @Override
    protected void jobDone() {
        intent = new Intent(this, SelectFacesActivity.class);
        super.jobDone();
    }
}
