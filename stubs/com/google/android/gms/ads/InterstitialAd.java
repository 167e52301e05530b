// Stand-in for the Google Mobile Ads SDK (not served here), with only what this project calls:
// a request loads a blank ad at once; showing a loaded ad shows nothing and reports it closed.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener adListener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        // blank ads need no ad unit
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * onAdClosed runs before show returns, unlike the SDK.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
