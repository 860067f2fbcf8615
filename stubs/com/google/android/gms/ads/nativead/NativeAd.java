// Stand-in for Google Mobile Ads (play-services-ads): only a type; no ad ever loads.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
}
