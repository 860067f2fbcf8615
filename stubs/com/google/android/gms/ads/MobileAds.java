// Stand-in for Google Mobile Ads (play-services-ads): initialising does nothing; no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }
}
