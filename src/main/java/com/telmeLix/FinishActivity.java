/*
 * Shows the finished image held in TelmeLix.finishBitmap and lets the user save it to the gallery,
 * share it, go back, or start a new project. Share buttons first write a share copy through
 * saveImage(true) when no URI exists yet, then hand that URI to ShareManager with a target
 * package. The save button checks storage permission and runs InitTask off the UI thread, which
 * shows a rotating progress image and a toast. Confirming a new project stops and finishes the
 * editor and other tracked activities, resets shared state and exits. The activity also receives
 * ad callbacks and places a native ad in its holder.
 */
package com.telmeLix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.telmeLix.helpers.AdsHelper;
import com.telmeLix.helpers.AndroidFileIO;
import com.telmeLix.helpers.FileIO;
import com.telmeLix.helpers.SavePictureHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.helpers.faceSwap.FaceSwap;
import com.telmeLix.helpers.share.ShareManager;

import java.io.File;

public class FinishActivity extends Activity implements ShareManager.IShareTaskStatus, AdsHelper.AdsHelperListener {
    /**
     * Used both for the permission request and for returning from the app settings screen, where
     * onActivityResult rechecks the permission.
     */
    final static int REQUEST_EXTERNAL_STORAGE_CODE = 102;

    public ImageView progressBar;

    /**
     * Set in InitTask.onPreExecute and cleared in onPostExecute, onCancelled and onResume. While
     * it is true, taps on the main option buttons are ignored.
     */
    boolean taskExecute = false;
    /**
     * Static and shared by all instances; filled by setEditor so the new-project dialog can stop
     * and finish that editor.
     */
    static EditorActivity editorActivity;

    RelativeLayout Container;
    File imageForShare;
    ImageView finishImageView;
    Button buttonNew, buttonBack;

    ImageView mainOption2, mainOption3, mainOption4, mainOption5, mainOption6;

    public boolean backFromShare = true;

    String myName;
    private boolean isImageSaved;
    /**
     * URI of the last image written by saveImage. Share buttons reuse it instead of writing again,
     * and a gallery save also replaces it with the PNG's URI.
     */
    private Uri uriForShare;

    /**
     * Extra copy of the last saved bitmap, recycled in onStop once the activity is finishing.
     */
    Bitmap bitmapForShare;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);

        initView();
    }

    public static void setEditor(EditorActivity editor) {
        editorActivity = editor;
    }

    public void initView() {
        // The background drawable is resolved by its resource name at runtime.
        findViewById(R.id.rootLayout).setBackgroundResource(getResources().getIdentifier("bg",
                "drawable",
                getPackageName()));

        progressBar = (ImageView) findViewById(R.id.progressBar);
        Container = (RelativeLayout) findViewById(R.id.Container);
        progressBar.setVisibility(View.GONE);

        (finishImageView = ((ImageView) findViewById(R.id.finishImageView))).setImageBitmap(TelmeLix.finishBitmap);

        (buttonNew = (Button) findViewById(R.id.buttonNew)).setOnClickListener(buttonClickListener);

        (buttonBack = (Button) findViewById(R.id.buttonBack)).setOnClickListener(buttonClickListener);

        mainOption2 = (ImageView) findViewById(R.id.mainOption2);
        mainOption3 = (ImageView) findViewById(R.id.mainOption3);
        mainOption4 = (ImageView) findViewById(R.id.mainOption4);
        mainOption5 = (ImageView) findViewById(R.id.mainOption5);
        mainOption6 = (ImageView) findViewById(R.id.mainOption6);
        // Binds options 2 to 6 through getImageViewByNumber, which maps each number to its
        // mainOption view.
        for (int i = 2; i <= 6; i++) {
            getImageViewByNumber(i).setOnClickListener(mainButtonClickListener);
        }
    }

    View.OnClickListener mainButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!taskExecute) {
                // ShareManager is reinitialized on every tap with the current finishBitmap and the
                // link, message and title strings, before any share call.
                ShareManager.getInstance().initShareManager(FinishActivity.this, TelmeLix.finishBitmap, getString(R.string.link), getString(R.string.message), getString(R.string.title));
                switch (v.getId()) {
                    case R.id.mainOption5:
                        checkPermissionAndRun();
                        break;
                    case R.id.mainOption6:
                        // If nothing has been saved yet, the share copy is written synchronously
                        // on the UI thread. Once uriForShare is set, later taps share that same
                        // URI.
                        if (uriForShare == null) {
                            saveImage(true);
                        }
                        // This button passes an empty package name, while mainOption2 to
                        // mainOption4 pass specific app packages.
                        ShareManager.getInstance().shareViaSocialNetwork(FinishActivity.this, "", uriForShare);
                        break;
                    case R.id.mainOption2:
                        if (uriForShare == null) {
                            saveImage(true);
                        }
                        ShareManager.getInstance().shareViaSocialNetwork(FinishActivity.this, "com.facebook.katana", uriForShare);
                        break;
                    case R.id.mainOption3:
                        if (uriForShare == null) {
                            saveImage(true);
                        }
                        ShareManager.getInstance().shareViaSocialNetwork(FinishActivity.this, "com.twitter.android", uriForShare);
                        break;
                    case R.id.mainOption4:
                        if (uriForShare == null) {
                            saveImage(true);
                        }
                        ShareManager.getInstance().shareViaSocialNetwork(FinishActivity.this, "com.instagram.android", uriForShare);
                        break;
                }
            }
        }
    };

    /**
     * Runs the gallery save in the background; id selects the action, and only mainOption5 does
     * any work.
     */
    public class InitTask extends AsyncTask<Boolean, Void, Boolean> {
        int id;
        String textForToast = "";

        public InitTask(int id) {
            this.id = id;
        }

        @Override
        protected Boolean doInBackground(final Boolean... params) {
            // On the worker thread, saveImage(false) writes a timestamp-named PNG and sets
            // uriForShare as a side effect.
            if (id == R.id.mainOption5) {
                imageForShare = saveImage(false);
                textForToast = getString(R.string.ImageSavedToGalleryMessage);
            }
            return true;


        }

        @Override
        protected void onPreExecute() {
            taskExecute = true;
            progressBar.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(FinishActivity.this, R.anim.rotate_picture);
            // Limits the spinner to 20 repeats after its first run.
            animation.setRepeatCount(20);
            progressBar.startAnimation(animation);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(final Boolean bool) {
            progressBar.setVisibility(View.GONE);
            progressBar.clearAnimation();
            // Shows a toast only when doInBackground filled in a message, which happens only for
            // mainOption5.
            if (!textForToast.equals("")) {
                Toast.makeText(getApplicationContext(), textForToast, Toast.LENGTH_SHORT).show();
            }
            if (id == R.id.mainOption5) {
                // After a gallery save, an interstitial is requested for the "Back" action.
                AdsHelper.getInstance().showInterstitialForAction(FinishActivity.this, "Back");
            }
            taskExecute = false;

        }

        @Override
        protected void onCancelled() {
            // onPostExecute does not run after cancellation, so taskExecute must also be cleared
            // here, or the buttons would stay blocked.
            taskExecute = false;
            backFromShare = true;
        }
    }

    private void saveAs() {
        // THREAD_POOL_EXECUTOR runs this in parallel rather than on AsyncTask's default serial
        // executor. Params are null because doInBackground ignores them.
        new InitTask(R.id.mainOption5).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
    }

    public void checkPermissionAndRun() {
        // Saves at once if the permission is granted. Otherwise it requests it, and the save
        // resumes from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(FinishActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(FinishActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_EXTERNAL_STORAGE_CODE);
        } else {
            saveAs();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array is ignored. Only the first entry is checked, since a single
        // permission is requested.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                switch (requestCode) {
                    case REQUEST_EXTERNAL_STORAGE_CODE:
                        saveAs();
                        break;
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                switch (requestCode) {
                    case REQUEST_EXTERNAL_STORAGE_CODE:
                        // When a rationale may be shown, the dialog offers to ask again. Otherwise
                        // the system will not prompt again, so the user is sent to the app
                        // settings instead.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(getString(R.string.permission_denied));
                            builder.setMessage(getString(R.string.permission_storage_gallery));
                            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    ActivityCompat.requestPermissions(FinishActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            REQUEST_EXTERNAL_STORAGE_CODE);
                                }
                            });
                            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(getString(R.string.permission_denied));
                            builder.setMessage(getString(R.string.permission_storage_gallery_settings));
                            builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                                    myAppSettings.setData(Uri.fromParts("package", getPackageName(), null));
                                    // Started for a result with the same code, so onActivityResult
                                    // rechecks the permission on return and saves if it is now
                                    // granted.
                                    startActivityForResult(myAppSettings, REQUEST_EXTERNAL_STORAGE_CODE);
                                }
                            });
                            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                        }
                        break;
                }
            }
        }
    }


    @Override
    public void onShareTaskFinished(boolean execProcess, String location) {
        // Every finished share task triggers the same interstitial request; execProcess and
        // location are ignored.
        AdsHelper.getInstance().showInterstitialForAction(this, "Back");
    }

    private void exit() {
        TelmeLix.resetToDefaults();
        // Shared state is reset first. BeginActivity is started only when isMultiDerivats is
        // false, and the shared bitmaps are cleared before this activity finishes.
        if (!Resources.isMultiDerivats) {
            startActivity(new Intent(this, BeginActivity.class));
        }
        TelmeLix.getInstance().clearAllBitmaps();
        finish();
    }

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.buttonBack) {
                // Back only finishes this activity, leaving shared state and the editor untouched.
                FinishActivity.this.finish();

            } else if (v.getId() == R.id.buttonNew) {
                new AlertDialog.Builder(FinishActivity.this).
                        setMessage(getString(R.string.CreateNewImageMessage)).
                        setPositiveButton(getString(R.string.CreateNewImageYes), dialogClickListener).
                        setNegativeButton(getString(R.string.CreateNewImageNo), dialogClickListener).
                        show();
            }
        }
    };

    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                // Only the positive button is handled; "No" simply dismisses the dialog.
                case DialogInterface.BUTTON_POSITIVE:
                    if (editorActivity != null) {
                        editorActivity.stopSelf();
                        editorActivity.finish();
                    }
                    // Each tracked activity is stopped, then finished. An exception from one skips
                    // the rest, but exit() still runs afterwards.
                    try {
                        if (TelmeLix.getInstance().mSwapFacesActivity != null) {
                            TelmeLix.getInstance().mSwapFacesActivity.stopSelf();
                            TelmeLix.getInstance().mSwapFacesActivity.finish();
                        }
                        if (TelmeLix.getInstance().mSelectFacesActivity != null) {
                            TelmeLix.getInstance().mSelectFacesActivity.stopSelf();
                            TelmeLix.getInstance().mSelectFacesActivity.finish();
                        }
                        if (TelmeLix.getInstance().mChoseCollageActivity != null) {
                            TelmeLix.getInstance().mChoseCollageActivity.stopSelf();
                            TelmeLix.getInstance().mChoseCollageActivity.finish();
                        }
                        if (TelmeLix.getInstance().mNewCollageGallery != null) {
                            TelmeLix.getInstance().mNewCollageGallery.stopSelf();
                            TelmeLix.getInstance().mNewCollageGallery.finish();
                        }
                        if (TelmeLix.getInstance().mBgdEraserGallery != null) {
                            TelmeLix.getInstance().mBgdEraserGallery.stopSelf();
                            TelmeLix.getInstance().mBgdEraserGallery.finish();
                        }
                        if (TelmeLix.getInstance().mNewGalleryEraserActivity != null) {
                            TelmeLix.getInstance().mNewGalleryEraserActivity.stopSelf();
                            TelmeLix.getInstance().mNewGalleryEraserActivity.finish();
                        }
                        if (TelmeLix.getInstance().mEraseBackgroundActivity != null) {
                            TelmeLix.getInstance().mEraseBackgroundActivity.stopSelf();
                            TelmeLix.getInstance().mEraseBackgroundActivity.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    exit();
                    break;
            }
        }
    };

    /**
     * Returns null for any number outside 2 to 6.
     */
    public ImageView getImageViewByNumber(int number) {
        switch (number) {
            case 2:
                return mainOption2;

            case 3:
                return mainOption3;

            case 4:
                return mainOption4;

            case 5:
                return mainOption5;

            case 6:
                return mainOption6;
        }
        return null;
    }

    public File saveImage(boolean share) {
        Bitmap finalBitmap;
        // Prefers a mutable copy of finishBitmap. If that is missing, it falls back to the bitmap
        // shown in finishImageView, and returns null when that bitmap is absent or the drawable
        // cannot be read as a BitmapDrawable.
        if (TelmeLix.finishBitmap != null) {
            finalBitmap = TelmeLix.finishBitmap.copy(TelmeLix.finishBitmap.getConfig(), true);

        } else {
            try {
                finalBitmap = ((BitmapDrawable) finishImageView.getDrawable()).getBitmap();
                if (finalBitmap == null) {
                    return null;
                }
                finalBitmap = finalBitmap.copy(finalBitmap.getConfig(), true);
            } catch (Exception e) {
                return null;
            }
        }

        FileIO fileIO = new AndroidFileIO(this);
        // A share always reuses the fixed name ".share.jpg", so repeated shares overwrite one
        // file. A gallery save gets a unique name from the current milliseconds plus ".png".
        String shareFile = share ? ".share.jpg" : (System.currentTimeMillis() + ".png");
        uriForShare = SavePictureHelper.INSTANCE.saveImage(this, shareFile, getString(R.string.app_name), finalBitmap, share);
        // A copy is kept in bitmapForShare before finalBitmap is recycled, since the recycled
        // bitmap can no longer be used.
        bitmapForShare = finalBitmap.copy(finalBitmap.getConfig(), true);
        finalBitmap.recycle();
        return fileIO.returnFile(shareFile);
    }

    @Override
    protected void onDestroy() {
        if (imageForShare != null) {
            imageForShare = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Sets the shared backFromFinish flag on every pause, not only when the activity is
        // closing.
        TelmeLix.backFromFinish = true;
        super.onPause();
    }

    @Override
    public void onBannerLoaded(AdView adView) {
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerClicked() {
        // A banner click reinitializes the banner.
        AdsHelper.getInstance().initBanner(this);
    }

    @Override
    public void onInterstitialLoaded(String action) {
        // Both a loaded and a failed interstitial set LOADING_HIDE, so the loading state ends
        // either way.
        TelmeLix.LOADING_HIDE = true;
    }

    @Override
    public void onInterstitialFailed(String action) {
        TelmeLix.LOADING_HIDE = true;
    }


    @Override
    public void onNativeLoaded(NativeAd unifiedNativeAd, NativeAdView unifiedNativeAdView) {
        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.image_holder);
        FrameLayout resultLayout = (FrameLayout) findViewById(R.id.native_holder);
        // If these are the only weighted children, the image holder gets 1.2 / 2.0 = 60% of the
        // space and the ad holder gets 40%.
        float top = 1.2f, bottom = 0.8f;
        ((LinearLayout.LayoutParams) topLayout.getLayoutParams()).weight = top;
        ((LinearLayout.LayoutParams) resultLayout.getLayoutParams()).weight = bottom;
        topLayout.invalidate();
        resultLayout.invalidate();
        // The previous ad view is removed first, so repeated loads do not stack views in the
        // holder.
        resultLayout.removeAllViews();
        resultLayout.addView(unifiedNativeAdView);
    }

    @Override
    public void onNativeFailedToLoad() {

    }

    @Override
    public void onNativeClicked() {
        // A click reloads the native ad with false, while onResume passes true.
        AdsHelper.getInstance().initNative(this, false);
    }

    @Override
    public void onLoadingSplashClose() {

    }

    @Override
    public void onInterstitialClosed(String action) {

    }

    @Override
    public void onRewardVideoAmount(String rewardType, int amount) {

    }

    @Override
    public void onRewardVideoLoaded(String adId) {

    }

    @Override
    public void onRewardVideoCompleted(String adId) {

    }

    @Override
    public void onRewardVideoClosed(String action) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from a share, with REQUEST_SHARE or code 100, requests an interstitial and
        // turns off the FaceSwap tutorial.
        if (requestCode == ShareManager.REQUEST_SHARE || requestCode == 100) {
            AdsHelper.getInstance().showInterstitialForAction(this, "Back");
            backFromShare = true;
            FaceSwap.getInstance().showTutorial = false;
        }

        // Return from the app settings screen: saves only if the permission has now been granted.
        if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                saveAs();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        backFromShare = true;
        // Cleared on every resume, so the buttons accept taps again even if a save task is still
        // running.
        taskExecute = false;
        ShareManager.getInstance().onResume();
        // AdsHelper is checked for null before this activity registers as its listener and
        // requests a native ad.
        if(AdsHelper.getInstance() != null) {
            AdsHelper.getInstance().setAdsHelperListener(this);
            AdsHelper.getInstance().initNative(this, true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The bitmap is recycled only when the activity is finishing; a stop for backgrounding
        // keeps it.
        if (isFinishing()) {
            if (bitmapForShare != null) {
                bitmapForShare.recycle();
                bitmapForShare = null;
            }
        }
    }

}
