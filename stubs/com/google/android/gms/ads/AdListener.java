// Stand-in for the Google Mobile Ads SDK (not served here), with only what this project calls.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
