/*
 * Holds the home page's shared state: the feature flags, a count of enabled features, a path to a
 * shared image and the static STILL_ALIVE flag, which init sets. startNewActivity launches the
 * chosen screen, hands the shared path on once and then clears it, and can finish the home page as
 * well.
 */
package com.telmeLix;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

/** Base of the home page: the feature flags it reads and the start of a chosen feature. */
public class StartActivity extends Activity {
    /**
     * Static, so it outlives any one instance; init sets it true and nothing here resets it.
     */
    public static boolean STILL_ALIVE = false;
    public String pathFromShare;
    TextView privacyPolicyTextView;
    int numberOfEnabled = 0;
    boolean isMirror, isCollage, isPip, isBlender, isFreeEdit, isBackgroundEraser, isSplash, isFaceSwap;
    boolean clicked = false;
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    public void init() {
        STILL_ALIVE = true;
    }

    void startNewActivity(Class<?> cls, boolean finishSelf) {
        Intent intent = new Intent(this, cls);
        if (pathFromShare != null) {
            intent.putExtra("path_share", pathFromShare);
        }
        // Clearing the path means only the first feature launched receives the shared image.
        pathFromShare = null;
        startActivity(intent);
        // With false, the home page stays under the new screen and Back returns to it.
        if (finishSelf) {
            finish();
        }
    }
}
