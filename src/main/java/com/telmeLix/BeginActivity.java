package com.telmeLix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Begins the app again after "new image" in a build whose home page has finished itself. */
public class BeginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing right after the start keeps this relay out of the back stack, so Back skips
        // it.
        startActivity(new Intent(this, NewStartActivity.class));
        finish();
    }
}
