/*
 * Shows CollageBackgroundDialog with no editor attached, for the type in the "type" extra (the
 * background by default). When the dialog is dismissed, its callback sets RESULT_OK or
 * RESULT_CANCELED from dialog.isSelected and finishes the activity, so the caller learns through
 * its activity result whether a choice was made.
 */
package com.telmeLix;

import android.app.Activity;
import android.os.Bundle;

import com.telmeLix.customComponents.CollageBackgroundDialog;
import com.telmeLix.helpers.appHelpers.TelmeLix;

/** Hosts CollageBackgroundDialog for its "type" extra; RESULT_OK when something was picked. */
public class DialogActivity extends Activity {
    private CollageBackgroundDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new CollageBackgroundDialog(this, null, getIntent().getIntExtra("type", TelmeLix.BACKGROUND), new CollageBackgroundDialog.DialogInterface() {
            @Override
            public boolean onDismiss() {
                // The anonymous callback reads the dialog field, which is assigned before show, so
                // it is set by the time dismissal happens.
                setResult(dialog.isSelected ? RESULT_OK : RESULT_CANCELED);
                finish();
                return true;
            }
        });
        dialog.show();
    }
}
