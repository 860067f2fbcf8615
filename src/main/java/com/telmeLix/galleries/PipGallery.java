/*
 * Variant of the picker that hides the info text, removes the grid's bottom padding, does nothing
 * on selection, and sends the chosen paths to PipEditorActivity.
 */
package com.telmeLix.galleries;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telmeLix.PipEditorActivity;
import com.telmeLix.R;

public class PipGallery extends NewMainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.infoTextView)).setVisibility(View.GONE);
        gridGallery.setPadding(0, 0, 0, 0);
    }

    @Override
    public void itemDeselected(Object path) {
        super.itemDeselected(path);
    }

    @Override
    public void itemSelected(Object path) {
    }

    @Override
    protected void jobDone() {
        // Set before the base jobDone so the paths are attached to this intent and it is started.
        intent = new Intent(this, PipEditorActivity.class);
        super.jobDone();
    }
}
