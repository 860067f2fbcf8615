/*
 * Lets the user place face outlines over one chosen photo, then cuts each outlined face out and
 * hands the cut-outs to the next screen. onCreate decodes the first path from the "all_path" extra
 * at a size based on screen size, and the first window-focus event fits the container to that
 * photo and gives the photo to the FaceArea. The add, delete and next buttons change the
 * FaceArea's outlines. When next is pressed with at least two of them, getAllCroppedFaces fills
 * the FaceSwap singleton with face bitmaps and a reordered list of their properties before
 * SwapFacesActivity starts. Bitmaps are recycled in stopSelf, which runs once when the activity is
 * finishing.
 */
package com.telmeLix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.telmeLix.customComponents.DoubleTapRelativeLayout;
import com.telmeLix.customComponents.FaceArea;
import com.telmeLix.galleries.FaceSwapGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.helpers.AdsHelper;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.faceSwap.FaceProperties;
import com.telmeLix.helpers.faceSwap.FaceSwap;

import java.util.Collections;

public class SelectFacesActivity extends Activity implements AdsHelper.AdsHelperListener {
    public ImageView back;
    public ImageView next;
    public ImageView addFace;
    public ImageView deleteFace;
    LinearLayout footer;
    Bitmap bitmap;
    boolean firstIn = true;
    float scale;
    public String[] allPath;
    /**
     * Both blend modes are built once and reused. SRC_ATOP keeps the mask's alpha and paints the
     * photo only inside it. DST_ATOP lets the photo's coverage decide the alpha and keeps the mask
     * on top of it.
     */
    Xfermode srcAtop = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
    Xfermode dstAtop = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
    FaceArea.Img image;
    FaceArea faceArea;
    Canvas canvas;
    DoubleTapRelativeLayout container;
    boolean alreadyClicked = false;
    boolean showToast = true;
    Paint paint;
    Matrix matrix;

    /**
     * One listener serves all four buttons, switching on the clicked view's id.
     */
    View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    TelmeLix.isStartedFromEditor = false;
                    TelmeLix.resetToDefaults();
                    Intent intent = new Intent(SelectFacesActivity.this,
                            FaceSwapGallery.class);
                    intent.putExtra("startNewActivity", true);
                    NewMainActivity.CURRENT_MAX_SELECT = 1;
                    TelmeLix.isBackFromFaceSelect = true;
                    startActivity(intent);
                    finish();
                    break;
                case R.id.next:
                    // While zoomed, next only undoes the zoom through the same call a double tap
                    // makes; a second press goes on.
                    if (faceArea.isZoomed) {
                        faceArea.doubleTapped();
                    } else {
                        if (faceArea.getNumOfImages() >= 2) {
                            // alreadyClicked stops a double press from cropping twice and starting
                            // SwapFacesActivity twice. onResume clears it, so the button works
                            // again after returning here.
                            if (!alreadyClicked) {
                                alreadyClicked = true;
                                getAllCroppedFaces();
                                Intent i = new Intent(SelectFacesActivity.this,
                                        SwapFacesActivity.class);
                                startActivity(i);
                                TelmeLix.getInstance().mSelectFacesActivity = SelectFacesActivity.this;
                            }
                        } else {
                            // The "at least two faces" toast appears once per activity instance,
                            // because showToast is never set back to true.
                            if (showToast) {
                                Toast.makeText(SelectFacesActivity.this,
                                        getString(R.string.min2FacesMessage),
                                        Toast.LENGTH_SHORT).show();
                            }
                            showToast = false;
                        }
                    }
                    break;
                case R.id.addFace:
                    // A new outline uses the face_select drawable, and the null second argument
                    // gives it no other data. Next is then drawn fully opaque at two or more faces
                    // and half transparent below that, matching the check in the next case.
                    faceArea.addImage(
                            BitmapFactory.decodeResource(getResources(),
                                    getResources().getIdentifier("face_select",
                                            "drawable", getPackageName())),
                            null);
                    if (faceArea.getNumOfImages() >= 2) {
                        next.setAlpha(255);
                    } else {
                        next.setAlpha(127);
                    }
                    break;
                case R.id.deleteFace:
                    faceArea.removeSelected();
                    faceArea.invalidate();
                    if (faceArea.getNumOfImages() >= 2) {
                        next.setAlpha(255);
                    } else {
                        next.setAlpha(127);
                    }
                    break;
            }
        }
    };

    /**
     * These are fields, not locals, so getAllCroppedFaces and stopSelf can both recycle them;
     * maskForBackgroundOfNextScreen is created lazily and kept between calls.
     */
    Bitmap mask = null;
    Bitmap pomBM = null;
    Bitmap maskForBackgroundOfNextScreen = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_faces);
        // setScale must run before the decode, because the target size comes from scale.
        setScale();
        init();
        allPath = getIntent().getStringArrayExtra("all_path");
        // On API 24 and above the extra is parsed as a content Uri and decoded through the
        // context; below that it is treated as a file path. Either way the request is about
        // 125*scale pixels per side, rounded to the nearest pixel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            bitmap = ImageHelper.decodeSampledBitmapFromResource(Uri.parse(allPath[0]), getApplicationContext(), (int) (125 * scale + 0.5f), (int) (125 * scale + 0.5f));
        } else {
            bitmap = ImageHelper.decodeSampledBitmapFromResource(allPath[0], (int) (125 * scale + 0.5f), (int) (125 * scale + 0.5f));
        }
    }

    /**
     * scale starts at the display density and grows on larger screens. Example: 1080x1920 at 480
     * dpi is 2.25 by 4 inches, a diagonal near 4.59, so scale stays at density 3.0. 1600x2560 at
     * 320 dpi is 5 by 8 inches, a diagonal near 9.43, so scale becomes 2*2.0=4.0 and the decode
     * target is 500 px.
     */
    public void setScale() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int densityDpi = dm.densityDpi;
        float wi = (float) dm.widthPixels / (float) densityDpi;
        float hi = (float) dm.heightPixels / (float) densityDpi;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        double screenInches = Math.sqrt(x + y);

        scale = dm.density;

        if (screenInches > 9.0) {
            scale = 2 * dm.density;
        } else if (screenInches > 6.0) {
            scale = (float) (1.5 * dm.density);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The container has its real size only once the window has focus, so fitting happens here,
        // guarded by firstIn so later focus changes do nothing.
        if (firstIn) {
            // EXIF rotation is applied before measuring, so the fit uses the photo's upright width
            // and height. A null result closes the screen with an error toast.
            bitmap = ExifUtil.rotateBitmap(getApplicationContext(), allPath[0], bitmap);
            if (bitmap == null) {
                Toast.makeText(SelectFacesActivity.this, getString(R.string.error_photos), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // The smaller ratio fits the whole photo inside the container. Example: container
            // 1000x1500 and photo 500x1000 give ratios 2 and 1.5, so the container becomes
            // 750x1500, centered.
            float min = Math.min((float) container.getWidth() / bitmap.getWidth(), (float) container.getHeight() / bitmap.getHeight());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    (int) (bitmap.getWidth() * min),
                    (int) (bitmap.getHeight() * min));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            container.setLayoutParams(params);
            faceArea.invalidate();
            container.invalidate();
            faceArea.setBitmap(bitmap);
            faceArea.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
            super.onWindowFocusChanged(hasFocus);
        }
        firstIn = false;
    }

    public void init() {
        container = (DoubleTapRelativeLayout) findViewById(R.id.container);
        faceArea = (FaceArea) findViewById(R.id.faceArea);
        // The container is registered as the FaceArea's listener.
        faceArea.setListener(container);
        back = (ImageView) findViewById(R.id.back);
        back.setImageResource(getResources().getIdentifier("back_btn", "drawable", getPackageName()));
        back.setOnClickListener(onClick);

        next = (ImageView) findViewById(R.id.next);
        next.setImageResource(getResources().getIdentifier("save_and_continue", "drawable", getPackageName()));
        next.setOnClickListener(onClick);

        addFace = (ImageView) findViewById(R.id.addFace);
        addFace.setImageResource(getResources().getIdentifier("icon_add", "drawable", getPackageName()));
        addFace.setOnClickListener(onClick);

        deleteFace = (ImageView) findViewById(R.id.deleteFace);
        deleteFace.setImageResource(getResources().getIdentifier("icon_trash", "drawable", getPackageName()));
        deleteFace.setOnClickListener(onClick);

        footer = (LinearLayout) findViewById(R.id.footer);
        footer.setBackgroundResource(getResources().getIdentifier("main_footer", "drawable", getPackageName()));

        // The tutorial image appears only when FaceSwap asks for it; tapping it hides it, and the
        // zoom tutorial is then marked to be shown.
        if (FaceSwap.getInstance().showTutorial) {
            ImageView tutorial = (ImageView) findViewById(R.id.tutorial);
            tutorial.setImageResource(getResources().getIdentifier("tutorial_faces1", "drawable", getPackageName()));
            findViewById(R.id.tutorial).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);

                }
            });
            FaceSwap.getInstance().showZoomTutorial = true;
        }

    }

    /**
     * Draws the photo scaled to fit the canvas, anchored at the top-left corner rather than
     * centered, and returns the scale factor. The paint's transfer mode decides how it combines
     * with what is already drawn.
     */
    public double drawBitmap(Canvas canvas, Paint paint) {
        double canvasWidth = canvas.getWidth();
        double canvasHeigth = canvas.getHeight();

        double drawWidth = bitmap.getWidth();
        double drawHeigth = bitmap.getHeight();

        double min = Math.min((canvasWidth / drawWidth),
                (canvasHeigth / drawHeigth));
        Rect dst = new Rect();
        dst.left = 0;
        dst.top = 0;
        dst.right = (int) (drawWidth * min);
        dst.bottom = (int) (drawHeigth * min);

        canvas.drawBitmap(bitmap, null, dst, paint);
        return min;

    }

    public void getAllCroppedFaces() {
        // Both shared lists are cleared first, so each run replaces the results of earlier runs
        // instead of adding to them.
        FaceSwap.getInstance().allFaces.clear();
        FaceSwap.getInstance().faceProperties.clear();

        int numOfImages = faceArea.getNumOfImages();
        Log.i("TAG", "Broj lica je " + numOfImages);
        for (int i = 0; i < numOfImages; i++) {
            // For each outline, the mask is drawn first and the photo then goes on top with
            // SRC_ATOP. That leaves photo pixels only where the mask is opaque, and cropOnlyFace
            // receives a mutable copy of that result.
            mask = faceArea.getBitmapMaskForImg(i);
            pomBM = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(),
                    Bitmap.Config.ARGB_4444);
            canvas = new Canvas(pomBM);
            paint = new Paint();
            matrix = new Matrix();
            paint.setFilterBitmap(true);
            paint.setDither(false);
            canvas.drawBitmap(mask, matrix, paint);
            paint.setXfermode(srcAtop);
            drawBitmap(canvas, paint);

            Bitmap croppedFace = faceArea.cropOnlyFace(
                    pomBM.copy(pomBM.getConfig(), true), i);
            // A face whose crop returns null is skipped, so both lists can be shorter than
            // numOfImages.
            if (croppedFace != null) {
                FaceSwap.getInstance().allFaces.add(croppedFace);
                image = faceArea.getImage(i);
                FaceSwap.getInstance().faceProperties.add(new FaceProperties(
                                image.getWidth(), image.getHeight(), image.getCenterX(),
                                image.getCenterY(), image.getScaleX(), image
                                .getScaleY(), image.getAngle(), image.getMinX(),
                                image.getMaxX(), image.getMinY(), image.getMaxY(), i));
            }

        }

        // allFaces keeps its order while faceProperties is reordered, so each cut-out is paired
        // with another outline's position, size and angle. With exactly two entries a swap does
        // this directly; with more, shuffleElements is used.
        if (FaceSwap.getInstance().faceProperties.size() == 2) {
            FaceProperties one = FaceSwap.getInstance().faceProperties.get(0);
            FaceSwap.getInstance().faceProperties.set(0, FaceSwap.getInstance().faceProperties.get(1));
            FaceSwap.getInstance().faceProperties.set(1, one);
        } else {
            shuffleElements();
        }

        // The shared background refers to this activity's bitmap itself, which stopSelf later
        // recycles.
        FaceSwap.getInstance().backgroundImage = bitmap;

        // Only the mask and composite from the last loop pass are still held here, and both are
        // recycled now that cropping is done.
        if (mask != null) {
            mask.recycle();
            mask = null;
        }
        if (pomBM != null) {
            pomBM.recycle();
            pomBM = null;
        }
    }


    // Reshuffles until no face stays at its original position
    private void shuffleElements() {
        // After each shuffle, every entry's realPosition is compared with its list index, and any
        // match starts a full new shuffle. The method returns only when no entry sits at an index
        // equal to its realPosition.
        Collections.shuffle(FaceSwap.getInstance().faceProperties);

        for (int i = 0; i < FaceSwap.getInstance().faceProperties.size(); i++) {
            if (FaceSwap.getInstance().faceProperties.get(i).realPosition == i) {
                shuffleElements();
                break;
            }
        }
    }

    /**
     * Uses whatever mask the field holds at the time of the call. DST_ATOP paints the photo over
     * the whole fitted area and keeps the mask visible where the photo is drawn.
     */
    public void setBackgroundBitmapFornextScreen() {
        if (maskForBackgroundOfNextScreen == null)
            maskForBackgroundOfNextScreen = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(),
                    Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(maskForBackgroundOfNextScreen);
        Paint paint = new Paint();
        Matrix matrix = new Matrix();
        paint.setFilterBitmap(true);
        paint.setDither(false);
        canvas.drawBitmap(mask, matrix, paint);
        paint.setXfermode(this.dstAtop);
        drawBitmap(canvas, paint);

    }

    @Override
    public void onBackPressed() {
        // Does the same reset and navigation as the back button, then lets the default handling
        // finish the activity.
        TelmeLix.isStartedFromEditor = false;
        TelmeLix.resetToDefaults();
        Intent intent = new Intent(SelectFacesActivity.this,
                FaceSwapGallery.class);
        intent.putExtra("startNewActivity", true);
        NewMainActivity.CURRENT_MAX_SELECT = 1;
        TelmeLix.isBackFromFaceSelect = true;
        startActivity(intent);
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        alreadyClicked = false;
        // Clears the backFromSwapFaces flag. Ad callbacks are sent to this activity and the banner
        // is requested again each time the screen returns.
        if (TelmeLix.backFromSwapFaces) {
            TelmeLix.backFromSwapFaces = false;
        }
        super.onResume();
        if (AdsHelper.getInstance() != null) {
            AdsHelper.getInstance().setAdsHelperListener(this);
            AdsHelper.getInstance().initBanner(this);
        }

    }

    @Override
    protected void onStop() {
        // Memory is freed only when the activity is really finishing, not when it is just hidden
        // behind SwapFacesActivity, which still uses the shared faces.
        if (isFinishing()) {
            stopSelf();
        }
        super.onStop();
    }


    protected boolean memoryClean = false;

    public void stopSelf() {
        // memoryClean makes the release run once, and null checks cover bitmaps that were never
        // created or were already recycled in getAllCroppedFaces.
        if (!memoryClean) {
            if (faceArea != null)
                faceArea.unloadImages();
            FaceSwap.getInstance().clearAllFaces();

            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            if (mask != null) {
                mask.recycle();
                mask = null;
            }
            if (pomBM != null) {
                pomBM.recycle();
                pomBM = null;
            }
            if (maskForBackgroundOfNextScreen != null) {
                maskForBackgroundOfNextScreen.recycle();
                maskForBackgroundOfNextScreen = null;
            }
            memoryClean = true;
        }
    }

    @Override
    public void onRewardVideoLoaded(String networkName) {

    }

    @Override
    public void onRewardVideoClosed(String networkName) {

    }

    @Override
    public void onRewardVideoCompleted(String networkName) {

    }

    @Override
    public void onRewardVideoAmount(String networkName, int value) {

    }

    /**
     * The banner stays out of sight until a loaded ad arrives.
     */
    @Override
    public void onBannerLoaded(AdView adView) {
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNativeLoaded(NativeAd unifiedNativeAd, NativeAdView adView) {

    }

    @Override
    public void onNativeFailedToLoad() {

    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onBannerClicked() {
        // A click on the banner makes the helper load a new one.
        AdsHelper.getInstance().initBanner(this);
    }

    @Override
    public void onInterstitialLoaded(String networkName) {
        // The loading indicator is marked to hide when an interstitial either loads or fails, so
        // neither result leaves it visible.
        TelmeLix.LOADING_HIDE = true;
    }

    @Override
    public void onInterstitialFailed(String networkName) {
        TelmeLix.LOADING_HIDE = true;
    }

    @Override
    public void onInterstitialClosed(String networkName) {

    }

    @Override
    public void onLoadingSplashClose() {

    }
}
