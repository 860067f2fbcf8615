/*
 * Keeps one listener and a static reference to the most recently constructed helper, and answers
 * each ad request at once through that listener. Interstitial and native requests report failure
 * straight back, the exit interstitial reports not shown, and banners do nothing. Callers give the
 * listener through the constructor or setAdsHelperListener, call setAdsOrder to get the "Start"
 * action callback, and call clear to drop both references.
 */
package com.telmeLix.helpers;

import android.app.Activity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * The app's wrapper over Google Mobile Ads. With the ad stand-in nothing ever loads: every
 * interstitial request is answered as failed, so the screens go on at once.
 */
public class AdsHelper {
    private static AdsHelper instance;
    private AdsHelperListener listener;

    public interface AdsHelperListener {
        void onBannerLoaded(AdView adView);

        void onBannerClicked();

        void onInterstitialLoaded(String actionName);

        void onInterstitialClosed(String actionName);

        void onInterstitialFailed(String actionName);

        void onRewardVideoLoaded(String actionName);

        void onRewardVideoClosed(String actionName);

        void onRewardVideoCompleted(String actionName);

        void onRewardVideoAmount(String currency, int amount);

        void onLoadingSplashClose();

        void onNativeLoaded(NativeAd ad, NativeAdView view);

        void onNativeClicked();

        void onNativeFailedToLoad();
    }

    public AdsHelper(Activity activity, AdsHelperListener listener) {
        this.listener = listener;
        // Each construction replaces the static reference, so getInstance returns the latest
        // helper until clear sets it back to null.
        instance = this;
    }

    public static AdsHelper getInstance() {
        return instance;
    }

    public void setAdsHelperListener(AdsHelperListener listener) {
        this.listener = listener;
    }

    /** Which ad kinds run; then the start sequence, which ends in the "Start" callback. */
    public void setAdsOrder(boolean interstitial, boolean banner, boolean nativeAd, boolean splash,
                            boolean reward, boolean exit, Activity activity) {
        // All flags and the activity are ignored; only the "Start" action is requested, so its
        // failure callback reaches the listener before this call returns.
        showInterstitialForAction(activity, "Start");
    }

    public void showInterstitialForAction(Activity activity, String actionName) {
        // With no listener, after clear or when null was passed, the request is dropped silently.
        if (listener != null) {
            listener.onInterstitialFailed(actionName);
        }
    }

    public boolean showExitInterstitial() {
        // false tells the caller that no exit ad was shown.
        return false;
    }

    public void initBanner(Activity activity) {
    }

    public void initNative(Activity activity, boolean refresh) {
        if (listener != null) {
            listener.onNativeFailedToLoad();
        }
    }

    public void clear() {
        listener = null;
        instance = null;
    }
}
