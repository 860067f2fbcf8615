/*
 * Points the inherited intent field at ColorSplashActivity in jobDone, then defers to
 * NewMainActivity's own jobDone.
 */
package com.telmeLix.galleries;

import android.content.Intent;

import com.telmeLix.ColorSplashActivity;

public class ColorSplashGallery extends NewMainActivity {
    @Override
    protected void jobDone() {
        intent = new Intent(this, ColorSplashActivity.class);
        super.jobDone();
    }
}
