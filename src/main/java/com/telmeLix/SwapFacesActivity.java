/*
 * Shows the faces stored in the FaceSwap singleton over its background image, and lets the user
 * flip the selected face or shuffle faces between positions. It then snapshots the composed area
 * into FaceSwap.finalImage and opens FaceSwapEditorActivity. Sizing and face placement wait for
 * the first window focus change, and each face allFaces.get(i) is paired with
 * faceProperties.get(i), so shuffling faceProperties moves faces to other spots. The activity also
 * serves as the AdsHelper listener, and it frees the images and FaceSwap faces once, when it
 * finishes.
 */
package com.telmeLix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.telmeLix.customComponents.DoubleTapRelativeLayout;
import com.telmeLix.customComponents.SwapFaceArea;
import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.helpers.AdsHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.faceSwap.FaceSwap;
import com.telmeLix.models.Constants;

import java.util.Collections;

public class SwapFacesActivity extends Activity implements AdsHelper.AdsHelperListener {
    ImageView back, flipX, flipY, shuffle, next;
    LinearLayout footer;
    SwapFaceArea swapFaceArea;
    RelativeLayout rootSwapFaces;
    DoubleTapRelativeLayout container;
    /**
     * Lets onWindowFocusChanged size the layout and add the faces only once; focus changes again,
     * for example after returning from the editor, and repeating the setup would add every face a
     * second time.
     */
    boolean firstIn = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swap_faces);
        rootSwapFaces = findViewById(R.id.rootSwapFaces);
        container = findViewById(R.id.container);
        swapFaceArea = findViewById(R.id.swapFaceArea);
        swapFaceArea.setListener(container);
        init();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstIn) {
            if (FaceSwap.getInstance().backgroundImage != null) {
                // The smaller of the two axis ratios fits the whole background inside the area and
                // keeps its aspect. For example, an area of 1080x1500 and an image of 2000x1000
                // give ratios 0.54 and 1.5, so 0.54 is used and the scaled size is 1080x540.
                float scaleRatio = Math.min((float) swapFaceArea.getWidth() / FaceSwap.getInstance().backgroundImage.getWidth(), (float) swapFaceArea.getHeight() / FaceSwap.getInstance().backgroundImage.getHeight());
                // Calculate the scaled dimensions
                int scaledWidth = (int) (FaceSwap.getInstance().backgroundImage.getWidth() * scaleRatio);
                int scaledHeight = (int) (FaceSwap.getInstance().backgroundImage.getHeight() * scaleRatio);

                // The container takes the exact scaled image size and is centered in its parent.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(scaledWidth, scaledHeight);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                container.setLayoutParams(params);
                swapFaceArea.setBackgroundDrawable(new BitmapDrawable(getResources(), FaceSwap.getInstance().backgroundImage));
                // Faces and properties are matched by index, so faceProperties must hold at least
                // as many entries as allFaces.
                for (int i = 0; i < FaceSwap.getInstance().allFaces.size(); i++) {
                    swapFaceArea.addImage(FaceSwap.getInstance().allFaces.get(i), FaceSwap.getInstance().faceProperties.get(i));
                }
            }
            // Both views are redrawn even when there is no background image.
            container.invalidate();
            swapFaceArea.invalidate();
        }
        // Cleared after any focus change, including a loss of focus, so setup never runs again for
        // this instance.
        firstIn = false;
    }

    public void init() {
        back = findViewById(R.id.back);
        // Drawables are looked up by name at runtime; getIdentifier returns 0 when no drawable has
        // that name.
        back.setImageResource(getResources().getIdentifier("back_btn", "drawable",
                getPackageName()));
        back.setOnClickListener(onClick);
        shuffle = findViewById(R.id.shuffle);
        int id = getResources().getIdentifier("face_shuffle", "drawable",
                getPackageName());
        // Falls back to the face_swap drawable when face_shuffle is absent.
        if (id == 0)
            id = getResources().getIdentifier("face_swap", "drawable",
                    getPackageName());
        shuffle.setImageResource(id);
        shuffle.setOnClickListener(onClick);
        // Shuffling is hidden when there are two or fewer faces. With one face, shuffleElements
        // could never find an order that moves it, so this also keeps that method from being
        // reached.
        if (FaceSwap.getInstance().allFaces.size() <= 2) {
            shuffle.setVisibility(View.GONE);
            findViewById(R.id.shuffleWord).setVisibility(View.GONE);
        }
        flipX = findViewById(R.id.flipX);
        flipX.setImageResource(getResources().getIdentifier("icon_flip_y", "drawable",
                getPackageName()));
        flipX.setOnClickListener(onClick);
        flipY = findViewById(R.id.flipY);
        flipY.setImageResource(getResources().getIdentifier("icon_flip_x", "drawable",
                getPackageName()));
        flipY.setOnClickListener(onClick);
        next = findViewById(R.id.next);
        next.setImageResource(getResources().getIdentifier("save_and_continue", "drawable",
                getPackageName()));
        next.setOnClickListener(onClick);
        footer = findViewById(R.id.footer);
        footer.setBackgroundResource(getResources().getIdentifier("main_footer", "drawable",
                getPackageName()));
        // The tutorial overlay hides itself on tap. Showing it also raises FaceSwap's
        // showZoomTutorial flag.
        if (FaceSwap.getInstance().showTutorial) {
            ImageView iv = findViewById(R.id.tutorial);
            iv.setImageResource(getResources().getIdentifier("tutorial_faces1", "drawable",
                    getPackageName()));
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
     * One listener serves every button and dispatches on the view id.
     */
    View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back: {
                    TelmeLix.backFromSwapFaces = true;
                    finish();
                    break;
                }
                case R.id.flipX: {
                    flip(TelmeLix.FLIPX);
                    break;
                }
                case R.id.flipY: {
                    flip(TelmeLix.FLIPY);
                    break;
                }
                case R.id.next: {
                    // While the area is zoomed, Next only calls doubleTapped and saves nothing. A
                    // press made while isZoomed is false does the save.
                    if (swapFaceArea.isZoomed) {
                        swapFaceArea.doubleTapped();
                    } else {
                        // Blocks repeated taps from snapshotting and starting the editor more than
                        // once; onResume clears the flag.
                        if (!alreadyClicked) {
                            alreadyClicked = true;
                            Constants.getInstance(getApplicationContext()).setFreeEdit(true);
                            // The snapshot comes from getViewBitmap and is null if the drawing
                            // cache could not be built.
                            FaceSwap.getInstance().finalImage = getViewBitmap(swapFaceArea);
                            Intent intent = new Intent(SwapFacesActivity.this, FaceSwapEditorActivity.class);
                            startActivity(intent);
                            TelmeLix.getInstance().mSwapFacesActivity = SwapFacesActivity.this;
                        }

                    }
                    break;
                }
                case R.id.shuffle: {
                    // Clears the area, reorders faceProperties so that no entry keeps its index,
                    // and re-adds every face with its new properties. shuffleFaces is true only
                    // while this loop runs.
                    swapFaceArea.removeAllImages();
                    shuffleElements();
                    swapFaceArea.setEditorActivity(SwapFacesActivity.this);
                    shuffleFaces = true;
                    for (int i = 0; i < FaceSwap.getInstance().allFaces.size(); i++) {
                        swapFaceArea.addImage(FaceSwap.getInstance().allFaces.get(i), FaceSwap.getInstance().faceProperties.get(i));
                    }
                    shuffleFaces = false;
                    break;
                }
                default:
                    break;
            }
        }

    };

    /**
     * Shuffles, then checks each entry's realPosition against its index, and recurses to shuffle
     * again at the first match, until no entry sits at its own index. For example, realPositions
     * shuffled to [2,1,0] fail at index 1 and are retried, while [1,2,0] passes.
     */
    private void shuffleElements() {
        Collections.shuffle(FaceSwap.getInstance().faceProperties);
        for (int i = 0; i < FaceSwap.getInstance().faceProperties.size(); i++) {
            if (FaceSwap.getInstance().faceProperties.get(i).realPosition == i) {
                shuffleElements();
                break;
            }
        }
    }

    /**
     * Mirrors the selected image and toggles its flipX or flipY flag. It then replaces the image
     * in the area with a flipped copy and reselects it through selectLastImage. Any exception is
     * printed and swallowed, and nothing happens when no image is selected.
     */
    private void flip(int how) {
        try {
            if (swapFaceArea.isImageSelected()) {
                SwapFaceArea.Img img = swapFaceArea.getSelectedImage();
                SwapFaceArea.Img selected = img;
                String s = img.path;
                Matrix matrix = new Matrix();
                if (how == TelmeLix.FLIPX) {
                    // A -1 scale mirrors across one axis; createBitmap with a matrix shifts the
                    // result back to start at 0,0, so no translation is needed.
                    matrix.preScale(-1, 1);
                    if (selected.flipX) {
                        selected.flipX = false;
                    } else {
                        selected.flipX = true;
                    }
                } else {
                    matrix.preScale(1, -1);
                    if (selected.flipY) {
                        selected.flipY = false;
                    } else {
                        selected.flipY = true;
                    }
                }
                WorkAreaView.lookAtLastValues = true;
                // Saved only before the first flip, so nativeBitmap keeps the unflipped bitmap
                // however many flips follow.
                if (img.nativeBitmap == null) {
                    img.nativeBitmap = img.b.copy(img.b.getConfig(), true);
                }
                img.b = Bitmap.createBitmap(img.b.copy(img.b.getConfig(), true), 0, 0, img.b.getWidth(), img.b.getHeight(), matrix, true);
                // The flipped copy is added using the old Img's data before that Img is removed.
                swapFaceArea.addImage(img.b.copy(img.b.getConfig(), true), img, img.characteristic);
                swapFaceArea.removeImage(img);
                swapFaceArea.invalidate();
                swapFaceArea.selectLastImage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders the view through its drawing cache. It temporarily turns caching on with a
     * transparent background, copies the cached bitmap and restores the earlier settings.
     */
    private Bitmap getViewBitmap(View v) {
        v.clearFocus();
        v.setPressed(false);

        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        // Reset the drawing cache background color to fully transparent
        // for the duration of this operation
        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(Color.TRANSPARENT);

        // A cache built under a non-transparent background colour holds that colour, so it is
        // dropped and rebuilt as transparent.
        if (color != Color.TRANSPARENT) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null) {
            return null;
        }

        // The copy outlives destroyDrawingCache below, which discards the cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        // Restore the view
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }

    @Override
    public void onBackPressed() {
        // Sets the same flag as the back button, and asks AdsHelper for an interstitial under the
        // "Back" action before finishing.
        TelmeLix.backFromSwapFaces = true;
        AdsHelper.getInstance().showInterstitialForAction(SwapFacesActivity.this, "Back");
        super.onBackPressed();
    }

    boolean alreadyClicked = false;

    @Override
    public void onResume() {
        // Re-enables Next each time the screen returns, for example after the editor closes.
        alreadyClicked = false;
        super.onResume();
        if (AdsHelper.getInstance() != null) {
            // Registers as the listener and reloads the banner on every resume, since another
            // screen may have taken the listener.
            AdsHelper.getInstance().setAdsHelperListener(this);
            AdsHelper.getInstance().initBanner(this);
        }
    }

    @Override
    public void onLoadingSplashClose() {

    }

    @Override
    public void onInterstitialLoaded(String action) {
        // The loading flag is raised whether the interstitial loads or fails.
        TelmeLix.LOADING_HIDE = true;
    }

    @Override
    public void onInterstitialClosed(String action) {

    }

    @Override
    public void onInterstitialFailed(String action) {
        TelmeLix.LOADING_HIDE = true;
    }

    @Override
    public void onBannerLoaded(AdView banner) {
        banner.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerClicked() {
        // A clicked banner is replaced by loading a new one.
        AdsHelper.getInstance().initBanner(SwapFacesActivity.this);
    }

    @Override
    public void onNativeLoaded(NativeAd nativeAd, NativeAdView nativeAdView) {

    }

    @Override
    public void onNativeFailedToLoad() {

    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onRewardVideoLoaded(String action) {

    }

    @Override
    public void onRewardVideoAmount(String type, int amount) {

    }

    @Override
    public void onRewardVideoCompleted(String action) {

    }

    @Override
    public void onRewardVideoClosed(String action) {

    }

    @Override
    protected void onStop() {
        // Cleanup runs only when finishing. Starting the editor only stops this screen, so its
        // faces and images survive underneath it.
        if (isFinishing()) {
            stopSelf();
        }
        super.onStop();
    }

    public boolean shuffleFaces = false;
    /**
     * Makes stopSelf do its work only once, even though it is public and can be called again.
     */
    protected boolean memoryClean = false;

    public void stopSelf() {
        if (!memoryClean) {
            if (swapFaceArea != null) {
                swapFaceArea.unloadImages();
            }
            FaceSwap.getInstance().clearAllFaces();
            memoryClean = true;
        }
    }
}
