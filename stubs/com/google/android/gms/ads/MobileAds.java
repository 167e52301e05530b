// Stand-in for the Google Mobile Ads SDK (not served here), with only what this project calls.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
        // blank ads need no set-up
    }
}
