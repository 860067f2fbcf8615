/*
 * Starts an image share through a shared instance. An ACTION_SEND intent carries the image URI
 * and, as text, the message and link. It goes first to the named app, then to the system chooser.
 * The sharing flag blocks further shares until onResume clears it.
 */
package com.telmeLix.helpers.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public class ShareManager {
    public static final int REQUEST_SHARE = 8000;
    private static ShareManager instance;

    Activity activity;
    Bitmap bitmap;
    String link, message, title;
    boolean sharing;

    public interface IShareTaskStatus {
        void onShareTaskFinished(boolean execProcess, String location);
    }

    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * The text extra joins message and link from here, so call this before sharing.
     */
    public void initShareManager(Activity activity, Bitmap bitmap, String link, String message, String title) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.link = link;
        this.message = message;
        this.title = title;
    }

    // A launched share ends in the activity's onActivityResult(8000); onShareTaskFinished reports a share that never started.
    public void shareViaSocialNetwork(Activity activity, String packageName, Uri image) {
        if (sharing) {
            return;
        }
        if (image == null) {
            reportNotStarted(activity, null);
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, image)
                .putExtra(Intent.EXTRA_TEXT, message + "\n" + link)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (packageName != null && !packageName.isEmpty()) {
            try {
                // The copy keeps the chooser's intent free of the package.
                activity.startActivityForResult(new Intent(send).setPackage(packageName), REQUEST_SHARE);
                // sharing is set only once an activity has actually started.
                sharing = true;
                return;
            } catch (ActivityNotFoundException e) {
                // app not installed: offer the chooser instead
            }
        }
        try {
            activity.startActivityForResult(Intent.createChooser(send, title), REQUEST_SHARE);
            sharing = true;
        } catch (ActivityNotFoundException e) {
            reportNotStarted(activity, image);
        }
    }

    private void reportNotStarted(Activity activity, Uri image) {
        // Only activities that implement IShareTaskStatus hear about it. With no image, the
        // location is null.
        if (activity instanceof IShareTaskStatus) {
            ((IShareTaskStatus) activity).onShareTaskFinished(false, image == null ? null : image.toString());
        }
    }

    public void onResume() {
        // Must be called when the host resumes, or every later share returns at once.
        sharing = false;
    }
}
