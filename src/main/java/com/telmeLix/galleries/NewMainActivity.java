/*
 * Shows a photo grid in which the user picks images or takes a new one with the camera, then
 * passes the chosen paths on. The grid reports selection and loading through the adapter and
 * progress callbacks. Confirming goes through jobDone, which copies the paths into a shared static
 * array and, when a subclass has set the target intent, returns them as the result and may start
 * that intent. A camera capture runs in order: permission check or request, capture into a temp
 * file, insertion into the media store, grid refresh, then selection of the new image in
 * stopProgressBar. Ad callbacks set shared TelmeLix flags, and closing an interstitial finishes
 * the screen.
 */
package com.telmeLix.galleries;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.gallery.PickConfig;
import com.gallery.adapter.ThumbPhotoAdapter;
import com.gallery.model.NativeSettings;
import com.gallery.views.CustomPickPhotoView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.telmeLix.R;
import com.telmeLix.StartActivity;
import com.telmeLix.helpers.AdsHelper;
import com.telmeLix.helpers.GalleryHelper;
import com.telmeLix.helpers.SavePictureHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.models.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NewMainActivity extends AppCompatActivity implements ThumbPhotoAdapter.IItemsListener, CustomPickPhotoView.IProgressSetter, AdsHelper.AdsHelperListener {
    /**
     * Layout resource a subclass can assign in a field initializer, which runs before onCreate; -1
     * keeps the default activity_new_main layout.
     */
    protected int contentView = -1;
    private static final int REQUEST_EXTERNAL_STORAGE_CODE = 523;
    /**
     * Shared by all instances. A value of 1 puts the grid in single-pick mode in initGalleryView;
     * any other value enables multi-pick with this cap and lets itemSelected show the OK button.
     */
    public static int CURRENT_MAX_SELECT = 10;//max num of selected objects
    Button btnGalleryOk;
    CustomPickPhotoView gridGallery;
    public ImageView progressBar;
    TextView privacyPolicyTextView;
    protected Intent intent;
    Handler handler;
    GalleryHelper mGalleryHelper;
    Activity activity;
    int numberOfSelectedImages;
    /**
     * Preselected only on the first stopProgressBar call, and only when non-empty.
     */
    public String pathFromShare;//this the path to the singleImage comes from out scope application;
    ImageView imgNoMedia;
    private String currentPhotoPath;
    /**
     * Target file of the camera capture; it is saved in onSaveInstanceState so onActivityResult
     * can still read it if the activity was recreated while the camera app was in front.
     */
    private File photoFile;
    private Uri photoURI;
    /**
     * Neutral-button listener of the settings warning dialog; its body is empty and the dialog
     * dismisses itself when the button is pressed.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    };
    /**
     * Limits the padding change in onWindowFocusChanged to the first focus gain.
     */
    boolean firstIn = true;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstIn) {
            // In blender mode the grid gets bottom padding equal to the info text's height so the
            // last row is not covered; view heights are only known after layout, which is why this
            // runs here and not in onCreate.
            if (Constants.getInstance(getApplicationContext()).isBlender()) {
                gridGallery.setPadding(0, 0, 0, findViewById(R.id.infoTextView).getHeight());
            }
            firstIn = false;
        }
    }

    private void startAnimationOfProgress() {
        progressBar.setVisibility(View.VISIBLE);
        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate_picture);
        // Repeat count 20 means the rotation plays 21 times in total and then stops.
        rotation.setRepeatCount(20);
        progressBar.startAnimation(rotation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The settings check runs only on a fresh start, not while StartActivity is still alive or
        // when coming back from face selection; a non-empty message is shown in a dialog.
        if (!StartActivity.STILL_ALIVE && !TelmeLix.isBackFromFaceSelect) {
            Resources resources = new Resources();
            String msgPopup = resources.checkSettingsConfiguration(getApplicationContext());
            if (!msgPopup.equals("")) {
                new AlertDialog.Builder(NewMainActivity.this)
                        .setMessage(msgPopup)
                        .setNeutralButton("OK", dialogClickListener)
                        .show();
            }
        }
        // One-shot flag, reset so a later creation runs the check again.
        TelmeLix.isBackFromFaceSelect = false;
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (contentView != -1) {
            setContentView(contentView);
        } else {
            setContentView(R.layout.activity_new_main);
        }

        Intent i = getIntent();
        // Defaults to true, in which case jobDone starts the target intent as well as setting it
        // as the result.
        setStartNewActivity(i.getBooleanExtra("startNewActivity", true));
        pathFromShare = i.getStringExtra("path_share");

        activity = this;
        numberOfSelectedImages = 0;

        // Init controls
        init();
        privacyPolicyTextView = (TextView) findViewById(R.id.privacyPolicyTextView);
        // Styled to look like a link. The click opens the URL only when the string resource is
        // non-empty, and any failure to start a browser is ignored.
        privacyPolicyTextView.setPaintFlags(privacyPolicyTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyTextView.setTextColor(ContextCompat.getColor(this, R.color.privacyPolicyTextColor));
        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String privPolicyURL = getString(R.string.privacyPolicyURL);
                if (privPolicyURL.length() > 0) {
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privPolicyURL));
                        startActivity(browserIntent);
                    } catch (Exception ignored) {

                    }
                }
            }
        });
    }

    private void init() {
        initGalleryView();
        View backgroundView = findViewById(R.id.content);
        // The background is looked up by name at run time; getIdentifier yields 0 when no drawable
        // named bg exists.
        backgroundView.setBackgroundResource(getResources().getIdentifier("bg", "drawable", this.getPackageName()));
        handler = new Handler();
        imgNoMedia = (ImageView) findViewById(R.id.imgNoMedia);
        btnGalleryOk = (Button) findViewById(R.id.btnGalleryOk);
        // Both buttons share one listener that branches on the view id.
        btnGalleryOk.setOnClickListener(mOkClickListener);
        btnCamera = (Button) findViewById(R.id.btnCamera);
        btnCamera.setOnClickListener(mOkClickListener);
        mGalleryHelper = new GalleryHelper();
    }

    private void initGalleryView() {
        progressBar = (ImageView) findViewById(R.id.progressBar);

        gridGallery = (CustomPickPhotoView) findViewById(R.id.gridGallery);
        if (gridGallery != null) {
            // Lets the grid report when loading starts and ends through startProgressBar and
            // stopProgressBar.
            gridGallery.setProgressSetter(this);
        }

        // Both drawables are looked up by name and are 0 when absent.
        int noPictureDrawableId = getResources().getIdentifier("no_picture", "drawable", this.getPackageName());
        int pictureThumbSelectedDrawableId = getResources().getIdentifier("picture_thumb_selected", "drawable", this.getPackageName());

        // Example: a CURRENT_MAX_SELECT of 10 gives multi-pick capped at 10; a value of 1 gives
        // single-pick.
        boolean isSinglePick = CURRENT_MAX_SELECT > 1 ? false : true;
        gridGallery.setup(CustomPickPhotoView.TYPE.GALLERY_WITH_IMAGES, null, R.layout.custom_item_pickphoto_view, 4, isSinglePick ? PickConfig.MODE_SINGLE_PICK : PickConfig.MODE_MULTIP_PICK, CURRENT_MAX_SELECT, true, noPictureDrawableId, pictureThumbSelectedDrawableId, 0, 7, 2);
        // Native ad cells inside the grid take their colors from these resources.
        NativeSettings nativeSettings = new NativeSettings(this);
        nativeSettings.setNativeBgdColor(ContextCompat.getColor(this, R.color.nativeGalleryBgdColor));
        nativeSettings.setNativeTitleColor(ContextCompat.getColor(this, R.color.nativeGalleryTitleColor));
        nativeSettings.setNativeCtaTextColor(ContextCompat.getColor(this, R.color.nativeGalleryCtaTextColor));
        nativeSettings.setNativeCtaBgdColor(ContextCompat.getColor(this, R.color.nativeGalleryCtaBgdColor));
        nativeSettings.setNativeCtaStrokeColor(ContextCompat.getColor(this, R.color.nativeGalleryCtaStrokeColor));
        gridGallery.setNativeSettings(nativeSettings);
    }

    public void refreshGallery() {
        // Hides the spinner and reloads the grid so a newly stored camera photo appears;
        // stopProgressBar selects newPath when the grid next reports it has finished loading.
        progressBar.setVisibility(View.GONE);
        progressBar.clearAnimation();
        gridGallery.refreshAll();
    }

    private void requestCameraPermisions() {
        // Camera and storage read are requested together, and the outcome arrives in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
    }

    public void dispatchTakePictureIntent(int actionCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture runs only if some app resolves the intent. The photo is written to a fresh
        // temp file whose URI is passed as EXTRA_OUTPUT, and the result returns to
        // onActivityResult under actionCode. If the file cannot be created, a toast is shown and
        // nothing is launched.
        if (takePictureIntent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
            // Create the File where the photo should go
            photoFile = null;
            try {
                photoFile = createImageFile(getApplicationContext());
            } catch (IOException ex) {
                // Error occurred while creating the File
                Toast.makeText(getApplicationContext(), getString(R.string.camera_photo_error), Toast.LENGTH_SHORT).show();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // From Android N on, passing a file URI to another app throws
                // FileUriExposedException, so a content URI from the FileProvider authority is
                // used; older versions accept the plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoURI = FileProvider.getUriForFile(getApplicationContext(), SavePictureHelper.AUTHORITY, photoFile);
                } else {
                    photoURI = Uri.fromFile(photoFile);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, actionCode);
            }
        }
    }

    /**
     * createTempFile puts random digits between the IMAGE_yyyyMMdd_HHmmss prefix and the .png
     * suffix, so two captures in the same second still get distinct names. The file lands in the
     * app's external Pictures directory, and its path is kept in currentPhotoPath.
     */
    private File createImageFile(Context context) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMAGE_" + timeStamp;
        File image = null;
        image = File.createTempFile(
                imageFileName,  /* prefix */
                ".png",         /* suffix */
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)      /* directory */
        );

        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1313 is the request code both camera launches use; isCameraOn is cleared whatever the
        // result.
        if (requestCode == 1313) {
            TelmeLix.isCameraOn = false;
            if (resultCode == RESULT_OK) {
                try {
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    String imageFileName = "IMAGE_" + timeStamp;
                    // Copies the captured file into the media store under a timestamped title. The
                    // returned content URI string, or null on failure, is kept in newPath so
                    // stopProgressBar can select the new image after the refresh.
                    newPath = MediaStore.Images.Media.insertImage(getContentResolver(), photoFile.getAbsolutePath(), imageFileName, null);
                    refreshGallery();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.camera_photo_error), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    ///when permissions results
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts true only if there is at least one result, then ANDs in each grant. An empty
        // array, as when the request is interrupted, counts as denied; for example, [GRANTED,
        // DENIED] gives false.
        boolean isPermissionGranted = grantResults.length > 0;
        for (int val : grantResults) {
            isPermissionGranted &= val == PackageManager.PERMISSION_GRANTED;
        }

        if (isPermissionGranted) {
            dispatchTakePictureIntent(1313);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
        }
    }

    /// AdsHelper
    @Override
    public void onBannerLoaded(AdView adView) {
        // Reveals the banner view once an ad has loaded into it.
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerClicked() {
        AdsHelper.getInstance().initBanner(this);
    }

    @Override
    public void onNativeLoaded(NativeAd unifiedNativeAd, NativeAdView unifiedNativeAdView) {

    }

    @Override
    public void onNativeFailedToLoad() {

    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onRewardVideoLoaded(String actionName) {

    }

    @Override
    public void onRewardVideoCompleted(String actionName) {

    }

    @Override
    public void onRewardVideoAmount(String currency, int amount) {
    }

    @Override
    public void onRewardVideoClosed(String actionName) {

    }

    @Override
    public void onInterstitialLoaded(String actionName) {
        // Loaded or failed, the interstitial sets the shared LOADING_HIDE flag the same way.
        TelmeLix.LOADING_HIDE = true;
    }

    @Override
    public void onInterstitialClosed(String actionName) {
        // Unless the user is adding images to an existing set, the shared selection count is reset
        // before the screen closes.
        if (!TelmeLix.WANT_TO_ADD_NEW_IMAGES) {
            TelmeLix.NUM_OF_SELECTED_IMAGES = 0;
        }
        finish();
    }

    @Override
    public void onInterstitialFailed(String actionName) {
        TelmeLix.LOADING_HIDE = true;
    }

    @Override
    public void onLoadingSplashClose() {

    }

    Button btnCamera;
    protected boolean memoryClean = false;


    View.OnClickListener mOkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnGalleryOk) {
                jobDone();
            } else if (v.getId() == R.id.btnCamera) {
                // Both storage read and camera must already be granted. Otherwise they are
                // requested, and the capture starts from onRequestPermissionsResult if every
                // permission is granted.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    dispatchTakePictureIntent(1313);
                } else {
                    requestCameraPermisions();
                }
            }
        }
    };

    boolean alreadyClcked = false;

    /**
     * Copies the grid's selection into a String array and publishes it in TelmeLix.allPaths. When
     * a subclass has set intent, the array is attached as all_path, the intent becomes the result,
     * and it is also started unless startNewActivity is false. The activity finishes in every
     * case; for example, two selected paths give a two-element all_path array.
     */
    protected void jobDone() {
        ArrayList<String> selected = gridGallery.getSelectedImages();

        int selectedSize = selected.size();
        String[] ar = new String[selectedSize];
        for (int i = 0; i < selectedSize; i++) {
            ar[i] = selected.get(i);
        }

        TelmeLix.allPaths = ar;

        if (intent != null) {
            intent.putExtra("all_path", ar);
            setResult(RESULT_OK, intent);
            if (isStartNewActivity()) {
                startActivity(intent);
            }
        }
        selected.clear();
        finish();
    }

    public static String getApplicationName(Context context) {
        // Reads the label's resource id from the application info, so the label must be declared
        // as a string resource for getString to find it.
        return context.getString(context.getApplicationInfo().labelRes);
    }

    @Override
    public void itemSelected(Object path) {

        // In free-edit single-photo mode the first selection confirms at once. alreadySelected
        // keeps a second selection from calling jobDone again until onResume resets it.
        if (Constants.getInstance(getApplicationContext()).isFreeEdit() && Constants.getInstance(getApplicationContext()).isSinglePhoto() && !alreadySelected ) {
            alreadySelected = true;
            jobDone();
        }
        // The OK button appears only in multi-pick mode outside blender mode.
        if (CURRENT_MAX_SELECT != 1 && !Constants.getInstance(getApplicationContext()).isBlender()) {
            btnGalleryOk.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void itemDeselected(Object path) {
        // Hidden again once nothing remains selected.
        if (gridGallery.getSelectedImages().size() == 0) {
            btnGalleryOk.setVisibility(View.GONE);
        }
    }

    @Override
    public void itemMaxReached(Object path) {
    }

    public boolean isStartNewActivity() {
        return startNewActivity;
    }

    public void setStartNewActivity(boolean startNewActivity) {
        this.startNewActivity = startNewActivity;
    }

    boolean startNewActivity = true;

    @Override
    public void dataReady() {
    }

    @Override
    public void itemClick(Object path) {
    }

    @Override
    public void itemSingleClicked(Object path) {
        // A single click confirms the choice at once and then hides the info text.
        jobDone();
        findViewById(R.id.infoTextView).setVisibility(View.GONE);
    }

    @Override
    public void itemNumOverflow(Object s) {
        //Popup that alert : More then maximum is not allowed
        Toast.makeText(getApplicationContext(), getString(R.string.MoreThenXPhotosSelectedMessage), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void startProgressBar() {
        // Shows the progress image and spins it while the grid loads.
        progressBar.setVisibility(View.VISIBLE);
        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate_picture);
        rotation.setRepeatCount(20);
        progressBar.startAnimation(rotation);
    }

    @Override
    public void allSelectedFromResources() {
    }

    @Override
    public void allSelectedFromGallery() {
    }

    @Override
    public void allSelected() {
    }

    @Override
    public void stopProgressBar() {
        // Called when the grid finishes loading. A path shared from another app is preselected on
        // the first call only, while a freshly captured photo's newPath is selected on every call
        // until onPause clears it.
        progressBar.setVisibility(View.GONE);
        progressBar.clearAnimation();
        if (firstTime) {
            firstTime = false;
            if (pathFromShare != null && !pathFromShare.equals("")) {
                gridGallery.select(pathFromShare);
            }
        }
        if (newPath != null && !newPath.equals("")) {
            gridGallery.select(newPath);
        }
    }

    boolean firstTime = true;
    String newPath = null;

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so a photo captured earlier is not selected again by grid loads after the next
        // pause.
        newPath = null;
    }

    boolean alreadySelected = false;

    @Override
    public void onResume() {
        // Reset so that free-edit single-photo mode can auto-confirm again after returning to this
        // screen.
        alreadySelected = false;
        super.onResume();
        if (TelmeLix.backFromEditor || TelmeLix.backFromFinish) {
            TelmeLix.backFromEditor = false;
            TelmeLix.backFromFinish = false;
        }
        // Re-registers this activity as the listener of the shared ads helper each time it returns
        // to the front, and reloads the banner.
        if (AdsHelper.getInstance() != null) {
            AdsHelper.getInstance().setAdsHelperListener(this);
            AdsHelper.getInstance().initBanner(this);
        }
    }

    @Override
    public void onBackPressed() {
        TelmeLix.backFromMain = true;
        // Exactly one of the three branches runs. Multi-derivative builds and collageNEW builds
        // show the Back interstitial, whose close callback finishes the activity; all other builds
        // show the exit interstitial and clear the helper.
        if (Resources.isMultiDerivats) {
            AdsHelper.getInstance().showInterstitialForAction(this, "Back");
        }

        if (!Resources.isMultiDerivats && getResources().getBoolean(R.bool.collageNEW)) {
            AdsHelper.getInstance().showInterstitialForAction(this, "Back");
        }

        if (!Resources.isMultiDerivats && !getResources().getBoolean(R.bool.collageNEW)) {
            AdsHelper.getInstance().showExitInterstitial();
            AdsHelper.getInstance().clear();
        }
        if (!TelmeLix.WANT_TO_ADD_NEW_IMAGES) {
            TelmeLix.NUM_OF_SELECTED_IMAGES = 0;
        }
        super.onBackPressed();
    }


    @Override
    protected void onStop() {
        // When only stopping, the grid's native ads are refreshed; when finishing, resources are
        // released through stopSelf.
        if (!isFinishing()) {
            if (gridGallery != null) {
                gridGallery.refreshNativeAds(false, null);
            }
        } else {
            stopSelf();
        }
        super.onStop();
    }

    public void stopSelf() {
        // memoryClean makes the release run once, so repeated calls stop the grid and clear the
        // animation only the first time.
        if (!memoryClean) {
            if (gridGallery != null) {
                gridGallery.stop();
            }

            if (progressBar != null) {
                progressBar.clearAnimation();
            }
            memoryClean = true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File is Serializable, so the capture target survives recreation while the camera app is
        // in front.
        outState.putSerializable("photoFile", photoFile);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        photoFile = (File) savedInstanceState.getSerializable("photoFile");
    }
}
