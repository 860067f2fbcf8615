/*
 * Builds the home screen that lists the enabled photo tools in a four-column grid and routes a tap
 * to that tool's gallery screen. On creation it wires the views and privacy link, then either sets
 * up the shared AdsHelper or, if one already exists, calls init() at once. init() reads each
 * feature flag from the Constants singleton, collects a (button name, tag) pair per enabled
 * feature, and jumps straight to the tool when exactly one is enabled. A grid tap arrives in
 * onNewStartAdapterClick, which rewrites the shared Constants and
 * NewMainActivity.CURRENT_MAX_SELECT before launching a gallery. The clicked flag blocks a second
 * launch until onResume clears it.
 */
package com.telmeLix;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.telmeLix.adapters.NewStartAdapter;
import com.telmeLix.galleries.BgdEraserGallery;
import com.telmeLix.galleries.BlenderGallery;
import com.telmeLix.galleries.ColorSplashGallery;
import com.telmeLix.galleries.FaceSwapGallery;
import com.telmeLix.galleries.FreeHandGallery;
import com.telmeLix.galleries.MirrorGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.galleries.PipGallery;
import com.telmeLix.helpers.AdsHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.models.Constants;

import java.util.ArrayList;

/**
 * New Start Page in new Home page style.
 * Value Info Array: <String, Integer>
 */
public class NewStartActivity extends StartActivity implements NewStartAdapter.NewStartAdapterListener, AdsHelper.AdsHelperListener {

    /**
     * Grid adapter, built in init() only when two or more features are enabled.
     */
    NewStartAdapter mNewStartAdapter;
    /**
     * Pairs of drawable-style button name and tag; each tag equals the switch case in
     * onNewStartAdapterClick that opens that feature.
     */
    ArrayList<Pair<String, Integer>> elementsInfo;
    private RelativeLayout root;
    private RecyclerView optionsGridView;

    private void findViews() {
        root = findViewById(R.id.root);
        optionsGridView = findViewById(R.id.optionsGridView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before findViews(), or every lookup returns null.
        setContentView(R.layout.activity_new_start);

        findViews();

        // Image path handed over by the launching intent; it is passed on only to the collage
        // screen, then cleared.
        pathFromShare = getIntent().getStringExtra("path_share");

        // The background is looked up by name at runtime; if no "bg_home" drawable exists,
        // getIdentifier yields 0 and the root is left with no background.
        root.setBackgroundResource(getResources().getIdentifier("bg_home", "drawable", getPackageName()));

        privacyPolicyTextView = findViewById(R.id.privacyPolicyTextView);
        // OR-ing the flag adds underlining while keeping any paint flags the view already had.
        privacyPolicyTextView.setPaintFlags(privacyPolicyTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyTextView.setTextColor(ContextCompat.getColor(this, R.color.privacyPolicyTextColor));
        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getString(R.string.privacyPolicyURL);
                // An empty URL string turns the link into a no-op.
                if (url.length() > 0) {
                    // Any failure to open the browser, such as no app handling ACTION_VIEW, is
                    // swallowed, so the tap does nothing.
                    try {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        NewStartActivity.this.startActivity(myIntent);
                    } catch (Exception ignored) {
                    }
                }
            }
        });

        // On first launch no helper exists yet, so one is created and given its ad order, and
        // init() is not called here; in this class init() then runs from the "Start" interstitial
        // callbacks. When a helper already exists, the listener is re-pointed to this activity and
        // init() runs at once.
        if (AdsHelper.getInstance() == null) {
            new AdsHelper(this, null);
            AdsHelper.getInstance().setAdsHelperListener(this);
            AdsHelper.getInstance().setAdsOrder(true, true, true, true,
                    false, true, this);
        } else {
            AdsHelper.getInstance().setAdsHelperListener(this);
            init();
        }
    }

    @Override
    public void init() {
        super.init();
        // Constants is reset first, so the feature flags read below do not carry choices made by
        // an earlier menu tap.
        Constants.reset(getApplicationContext());
        elementsInfo = new ArrayList<>();

        // Counts the features found enabled below; 0, 1 or more decides between doing nothing,
        // jumping to one tool, or building the grid.
        numberOfEnabled = 0;

        // Insertion order below sets the grid order: mirror, collage, pip, blender, free edit,
        // eraser, splash, face swap. With mirror and pip on, the list is
        // [("mirrors_btn",2),("picture_in_picture_btn",3)].
        isMirror = Constants.getInstance(getApplicationContext()).isMirror();
        if (isMirror) {
            numberOfEnabled++;
            elementsInfo.add(new Pair<>("mirrors_btn", 2));
        }

        isCollage = Constants.getInstance(getApplicationContext()).isCollage();
        if (isCollage) {
            numberOfEnabled++;
            elementsInfo.add(new Pair<>("collage_btn", 6));
        }

        isPip = Constants.getInstance(getApplicationContext()).isPip();
        if (isPip) {
            numberOfEnabled++;
            elementsInfo.add(new Pair<>("picture_in_picture_btn", 3));
        }

        isBlender = Constants.getInstance(getApplicationContext()).isBlender();
        if (isBlender) {
            numberOfEnabled++;
            elementsInfo.add(new Pair<>("blenders_btn", 1));
        }

        isFreeEdit = Constants.getInstance(getApplicationContext()).isFreeEdit();
        if (isFreeEdit) {
            numberOfEnabled++;
            elementsInfo.add(new Pair<>("free_edit_btn", 0));
        }

        isBackgroundEraser = Constants.getInstance(getApplicationContext()).isBackgroundEraser();
        if (isBackgroundEraser) {
            numberOfEnabled++;
            elementsInfo.add(new Pair<>("bgd_eraser_btn", 7));
        }

        isSplash = Constants.getInstance(getApplicationContext()).isSplash();
        if (isSplash) {
            numberOfEnabled++;
            elementsInfo.add(new Pair<>("color_splash_btn", 5));
        }

        isFaceSwap = Constants.getInstance(getApplicationContext()).isFaceSwap();
        if (isFaceSwap) {
            numberOfEnabled++;
            elementsInfo.add(new Pair<>("face_swap_btn", 4));
        }

        // With nothing enabled, init() returns before the grid and the settings check, leaving an
        // empty screen.
        if (numberOfEnabled == 0) {
            return;
        } else if (numberOfEnabled == 1) {
            // Only one feature enabled: skip the menu and open it directly
            STILL_ALIVE = false;
            Resources.isMultiDerivats = false;
            // Exactly one flag is true here, so only one of the branches that follow launches
            // anything; the blender and mirror branches fall through to later checks that all test
            // false before the final return.
            if (Constants.getInstance(getBaseContext()).isBlender()) {
                // A blender gallery accepts two photos; most of the other single-photo tools below
                // use 1.
                NewMainActivity.CURRENT_MAX_SELECT = 2;
                startNewActivity(BlenderGallery.class, true);
                clicked = true;
            } else if (Constants.getInstance(getBaseContext()).isMirror()) {
                Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                Constants.getInstance(getApplicationContext()).setBackground(false);
                // Removes only the first format whose second value is TelmeLix.BACKGROUND and
                // decrements formatCount with it; the break stops the forward loop right after the
                // removal, so no shifted element is skipped.
                for (int i = 0; i < Constants.formatResIDs.size(); i++) {
                    if (Constants.formatResIDs.get(i).second == TelmeLix.BACKGROUND) {
                        Constants.formatResIDs.remove(i);
                        Constants.getInstance(getApplicationContext()).formatCount--;
                        break;
                    }
                }
                NewMainActivity.CURRENT_MAX_SELECT = 1;
                startNewActivity(MirrorGallery.class, true);
                clicked = true;
            } else if (Constants.getInstance(getBaseContext()).isPip()) {
                Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                // Walks the aspect list from the end so that removing an entry does not shift the
                // ones still to be checked. With ["1:1","4:3","16:9"], i=2 drops "16:9", i=1 drops
                // "4:3", i=0 keeps "1:1", leaving ["1:1"].
                for (int i = Constants.getInstance(getApplicationContext()).getAspects().size() - 1; i >= 0; i--) {
                    if (!Constants.getInstance(getApplicationContext()).getAspects().get(i).equals("1:1")) {
                        Constants.getInstance(getApplicationContext()).getAspects().remove(i);
                    }
                }
                for (int i = 0; i < Constants.formatResIDs.size(); i++) {
                    if (Constants.formatResIDs.get(i).second == TelmeLix.BACKGROUND) {
                        Constants.formatResIDs.remove(i);
                        Constants.getInstance(getApplicationContext()).formatCount--;
                        break;
                    }
                }
                NewMainActivity.CURRENT_MAX_SELECT = 1;
                startNewActivity(PipGallery.class, true);
                clicked = true;
                STILL_ALIVE = false;
                // The pip branch returns early, so the checks after the if-chain never run for it.
                return;
            }
            if (isFaceSwap) {
                Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                NewMainActivity.CURRENT_MAX_SELECT = 1;
                startNewActivity(FaceSwapGallery.class, true);
                clicked = true;
            }
            if (isCollage) {
                for (int i = Constants.getInstance(getApplicationContext()).getAspects().size() - 1; i >= 0; i--) {
                    if (!Constants.getInstance(getApplicationContext()).getAspects().get(i).equals("1:1")) {
                        Constants.getInstance(getApplicationContext()).getAspects().remove(i);
                    }
                }

                // Collage opens its own chooser through a plain intent rather than
                // startNewActivity, carrying along the shared path if one came in.
                Intent intent = new Intent(NewStartActivity.this, ChoseCollageActivity.class);
                if (pathFromShare != null) {
                    intent.putExtra("path_share", pathFromShare);
                }
                // Clearing the path makes sure the shared image is handed on only once.
                pathFromShare = null;
                startActivity(intent);
                // Unlike the grid tap for collage, this single-feature path finishes the start
                // screen so back does not return to an empty menu.
                finish();
                clicked = true;
            }
            if (isSplash) {
                Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                Constants.getInstance(getApplicationContext()).setBackground(false);
                for (int i = 0; i < Constants.formatResIDs.size(); i++) {
                    if (Constants.formatResIDs.get(i).second == TelmeLix.BACKGROUND) {
                        Constants.formatResIDs.remove(i);
                        Constants.getInstance(getApplicationContext()).formatCount--;
                        break;
                    }
                }
                NewMainActivity.CURRENT_MAX_SELECT = 1;
                startNewActivity(ColorSplashGallery.class, true);
                clicked = true;
            }
            if (isFreeEdit) {
                // Free edit is the one tool allowed the full TelmeLix.MAX_PHOTOS selection.
                NewMainActivity.CURRENT_MAX_SELECT = TelmeLix.MAX_PHOTOS;
                startNewActivity(FreeHandGallery.class, true);
                clicked = true;
            }
            if (isBackgroundEraser) {
                Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                NewMainActivity.CURRENT_MAX_SELECT = 1;
                startNewActivity(BgdEraserGallery.class, true);
            }
            // Marked not alive before returning so the grid and configuration check below are
            // never set up in single-feature mode.
            STILL_ALIVE = false;
            return;
        }

        mNewStartAdapter = new NewStartAdapter(getApplicationContext(), numberOfEnabled, elementsInfo);
        mNewStartAdapter.setMyListener(this);
        // Four columns; with six features enabled the grid shows one row of four and one of two.
        optionsGridView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
        optionsGridView.setAdapter(mNewStartAdapter);
        // Turning nested scrolling off lets the grid scroll as part of its parent instead of on
        // its own.
        optionsGridView.setNestedScrollingEnabled(false);

        Resources r = new Resources();
        // Multi-tool mode is flagged here, the opposite of the single-feature path above.
        Resources.isMultiDerivats = true;
        String configError = r.checkSettingsConfiguration(getApplicationContext());
        // The dialog appears only when the configuration check returns a non-empty message.
        if (!configError.equals(""))
            new AlertDialog.Builder(this)
                    .setMessage(configError)
                    .setNeutralButton("OK", dialogClickListener)
                    .show();
    }

    @Override
    public void onResume() {
        // Reset before super so that returning to this screen re-enables grid taps blocked after
        // the last launch.
        clicked = false;
        super.onResume();

        // The listener is taken back on each resume because the shared helper may have been
        // pointed at another screen meanwhile.
        if (AdsHelper.getInstance() != null)
            AdsHelper.getInstance().setAdsHelperListener(this);
    }

    @Override
    public void onBackPressed() {
        // The helper is cleared on both paths; when the exit interstitial shows, back is held
        // until the "Exit" callbacks call finish().
        if (AdsHelper.getInstance().showExitInterstitial()) {
            AdsHelper.getInstance().clear();
        } else {
            AdsHelper.getInstance().clear();
            super.onBackPressed();
        }
    }

    @Override
    public void onNewStartAdapterClick(int tag) {
        // Ignores taps once a launch has started, so a double tap opens only one screen.
        if (!clicked) {
            // Each case starts from a reset Constants and then switches every other feature flag
            // off, so the gallery it opens sees only its own feature as active.
            Constants.reset(getApplicationContext());
            switch (tag) {
                case 0:
                    Constants.getInstance(getApplicationContext()).setBlender(false);
                    Constants.getInstance(getApplicationContext()).setMirror(false);
                    Constants.getInstance(getApplicationContext()).setPip(false);
                    Constants.getInstance(getApplicationContext()).setFaceSwap(false);
                    Constants.getInstance(getApplicationContext()).setSplash(false);
                    Constants.getInstance(getApplicationContext()).setCollage(false);
                    Constants.getInstance(getApplicationContext()).setBackgroundEraser(false);
                    // Tag 0 is free edit, with the full MAX_PHOTOS selection.
                    NewMainActivity.CURRENT_MAX_SELECT = TelmeLix.MAX_PHOTOS;

                    startNewActivity(FreeHandGallery.class, false);
                    clicked = true;
                    break;
                case 1:
                    Constants.getInstance(getApplicationContext()).setFreeEdit(false);
                    Constants.getInstance(getApplicationContext()).setMirror(false);
                    Constants.getInstance(getApplicationContext()).setPip(false);
                    Constants.getInstance(getApplicationContext()).setFaceSwap(false);
                    Constants.getInstance(getApplicationContext()).setSplash(false);
                    Constants.getInstance(getApplicationContext()).setCollage(false);
                    Constants.getInstance(getApplicationContext()).setBackgroundEraser(false);
                    // Tag 1 is blender; two photos are selectable.
                    NewMainActivity.CURRENT_MAX_SELECT = 2;

                    startNewActivity(BlenderGallery.class, false);
                    clicked = true;
                    break;
                case 2:
                    Constants.getInstance(getApplicationContext()).setFreeEdit(false);
                    Constants.getInstance(getApplicationContext()).setBlender(false);
                    Constants.getInstance(getApplicationContext()).setPip(false);
                    // Tag 2 is mirror: one photo, background mode off, and the BACKGROUND format
                    // removed just as in the single-feature path.
                    Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                    Constants.getInstance(getApplicationContext()).setBackground(false);
                    Constants.getInstance(getApplicationContext()).setFaceSwap(false);
                    Constants.getInstance(getApplicationContext()).setSplash(false);
                    Constants.getInstance(getApplicationContext()).setCollage(false);
                    Constants.getInstance(getApplicationContext()).setBackgroundEraser(false);

                    // First-match removal with break; formatCount drops by one together with the
                    // list.
                    for (int i = 0; i < Constants.formatResIDs.size(); i++) {
                        if (Constants.formatResIDs.get(i).second == TelmeLix.BACKGROUND) {
                            Constants.formatResIDs.remove(i);
                            Constants.getInstance(getApplicationContext()).formatCount--;
                            break;
                        }
                    }

                    NewMainActivity.CURRENT_MAX_SELECT = 1;
                    startNewActivity(MirrorGallery.class, false);
                    clicked = true;
                    break;
                case 3:
                    Constants.getInstance(getApplicationContext()).setFreeEdit(false);
                    Constants.getInstance(getApplicationContext()).setBlender(false);
                    Constants.getInstance(getApplicationContext()).setMirror(false);
                    Constants.getInstance(getApplicationContext()).setFaceSwap(false);
                    Constants.getInstance(getApplicationContext()).setSplash(false);
                    Constants.getInstance(getApplicationContext()).setCollage(false);
                    Constants.getInstance(getApplicationContext()).setBackgroundEraser(false);
                    // Tag 3 is pip: aspects trimmed back-to-front to "1:1" only, then the
                    // BACKGROUND format removed.
                    for (int i = Constants.getInstance(getApplicationContext()).getAspects().size() - 1; i >= 0; i--) {
                        if (!Constants.getInstance(getApplicationContext()).getAspects().get(i).equals("1:1")) {
                            Constants.getInstance(getApplicationContext()).getAspects().remove(i);
                        }
                    }
                    for (int i = 0; i < Constants.formatResIDs.size(); i++) {
                        if (Constants.formatResIDs.get(i).second == TelmeLix.BACKGROUND) {
                            Constants.formatResIDs.remove(i);
                            Constants.getInstance(getApplicationContext()).formatCount--;
                            break;
                        }
                    }
                    NewMainActivity.CURRENT_MAX_SELECT = 1;
                    startNewActivity(PipGallery.class, false);
                    clicked = true;
                    break;
                case 4:
                    Constants.getInstance(getApplicationContext()).setFreeEdit(false);
                    Constants.getInstance(getApplicationContext()).setBlender(false);
                    Constants.getInstance(getApplicationContext()).setPip(false);
                    // Tag 4 is face swap, a single photo with no format or aspect changes.
                    Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                    Constants.getInstance(getApplicationContext()).setMirror(false);
                    Constants.getInstance(getApplicationContext()).setSplash(false);
                    Constants.getInstance(getApplicationContext()).setCollage(false);
                    Constants.getInstance(getApplicationContext()).setBackgroundEraser(false);
                    NewMainActivity.CURRENT_MAX_SELECT = 1;
                    startNewActivity(FaceSwapGallery.class, false);
                    clicked = true;
                    break;
                case 5:
                    Constants.getInstance(getApplicationContext()).setFreeEdit(false);
                    Constants.getInstance(getApplicationContext()).setBlender(false);
                    Constants.getInstance(getApplicationContext()).setPip(false);
                    Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                    Constants.getInstance(getApplicationContext()).setMirror(false);
                    Constants.getInstance(getApplicationContext()).setFaceSwap(false);
                    // Tag 5 is color splash, configured like mirror: background off and the
                    // BACKGROUND format removed.
                    Constants.getInstance(getApplicationContext()).setBackground(false);
                    Constants.getInstance(getApplicationContext()).setCollage(false);
                    Constants.getInstance(getApplicationContext()).setBackgroundEraser(false);
                    for (int i = 0; i < Constants.formatResIDs.size(); i++) {
                        if (Constants.formatResIDs.get(i).second == TelmeLix.BACKGROUND) {
                            Constants.formatResIDs.remove(i);
                            Constants.getInstance(getApplicationContext()).formatCount--;
                            break;
                        }
                    }
                    NewMainActivity.CURRENT_MAX_SELECT = 1;
                    startNewActivity(ColorSplashGallery.class, false);
                    clicked = true;
                    break;
                case 6:
                    Constants.getInstance(getApplicationContext()).setFreeEdit(false);
                    Constants.getInstance(getApplicationContext()).setBlender(false);
                    Constants.getInstance(getApplicationContext()).setPip(false);
                    // Tag 6 is collage, the only case that turns single-photo mode off; aspects
                    // are cut down to "1:1" before the chooser opens.
                    Constants.getInstance(getApplicationContext()).setSinglePhoto(false);
                    Constants.getInstance(getApplicationContext()).setMirror(false);
                    Constants.getInstance(getApplicationContext()).setSplash(false);
                    Constants.getInstance(getApplicationContext()).setFaceSwap(false);
                    Constants.getInstance(getApplicationContext()).setBackgroundEraser(false);
                    for (int i = Constants.getInstance(getApplicationContext()).getAspects().size() - 1; i >= 0; i--) {
                        if (!Constants.getInstance(getApplicationContext()).getAspects().get(i).equals("1:1")) {
                            Constants.getInstance(getApplicationContext()).getAspects().remove(i);
                        }
                    }


                    Intent intent = new Intent(NewStartActivity.this, ChoseCollageActivity.class);
                    if (pathFromShare != null) {
                        intent.putExtra("path_share", pathFromShare);
                    }
                    pathFromShare = null;
                    // This screen is not finished here, so back from the collage chooser returns
                    // to the menu.
                    startActivity(intent);
                    clicked = true;

                    break;
                case 7:
                    Constants.getInstance(getApplicationContext()).setFreeEdit(false);
                    Constants.getInstance(getApplicationContext()).setBlender(false);
                    Constants.getInstance(getApplicationContext()).setPip(false);
                    Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                    Constants.getInstance(getApplicationContext()).setMirror(false);
                    Constants.getInstance(getApplicationContext()).setSplash(false);
                    Constants.getInstance(getApplicationContext()).setCollage(false);
                    Constants.getInstance(getApplicationContext()).setFaceSwap(false);
                    Constants.getInstance(getApplicationContext()).setPip(false);
                    // Tag 7 is the background eraser, the only case that sets its own feature flag
                    // to true after the reset.
                    Constants.getInstance(getApplicationContext()).setBackgroundEraser(true);
                    NewMainActivity.CURRENT_MAX_SELECT = 1;
                    startNewActivity(BgdEraserGallery.class, false);
                    clicked = true;
                    break;
                default:
                    // Any tag outside 0 to 7 falls back to the general main gallery.
                    startNewActivity(NewMainActivity.class, false);
                    clicked = true;
                    break;
            }
        }
    }

// ads helper

    @Override
    public void onBannerLoaded(AdView view) {
        // The banner is only made visible after it has loaded.
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerClicked() {
        // A clicked banner is replaced by initializing a new one.
        AdsHelper.getInstance().initBanner(this);
    }

    @Override
    public void onInterstitialLoaded(String actionName) {

    }

    @Override
    public void onInterstitialClosed(String actionName) {
        // Closed and failed interstitials are handled the same way, so the flow goes on whether or
        // not the ad was shown: "Start" builds the menu, "Exit" closes the screen.
        if (actionName.equalsIgnoreCase("Start")) {
            init();
        }
        if (actionName.equalsIgnoreCase("Exit")) {
            finish();
        }
    }

    @Override
    public void onInterstitialFailed(String actionName) {
        // Mirrors onInterstitialClosed so that a failed "Start" ad still leads to init().
        if (actionName.equalsIgnoreCase("Start")) {
            init();
        }
        if (actionName.equalsIgnoreCase("Exit")) {
            finish();
        }
    }

    @Override
    public void onRewardVideoLoaded(String actionName) {

    }

    @Override
    public void onRewardVideoClosed(String actionName) {
        // Only the "Exit" action is acted on when a reward video closes.
        if (actionName.equalsIgnoreCase("Exit")) {
            finish();
        }
    }

    @Override
    public void onRewardVideoAmount(String currency, int amount) {

    }

    @Override
    public void onLoadingSplashClose() {

    }

    @Override
    public void onNativeLoaded(NativeAd ad, NativeAdView view) {
        // Clearing the holder first makes each loaded native ad replace the last one instead of
        // stacking.
        FrameLayout holder = findViewById(R.id.native_holder);
        holder.removeAllViews();
        holder.addView(view);
    }

    @Override
    public void onNativeClicked() {
        // After a click a fresh native ad is requested.
        AdsHelper.getInstance().initNative(this, false);
    }

    @Override
    public void onNativeFailedToLoad() {
        // When the native ad fails, a banner is requested instead.
        AdsHelper.getInstance().initBanner(this);
    }

    @Override
    public void onRewardVideoCompleted(String actionName) {
    }
}
