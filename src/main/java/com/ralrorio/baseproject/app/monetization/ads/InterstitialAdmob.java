/*
 * Wraps an AdMob InterstitialAd. preload loads the ad unit given to addAdUnit, isReady reports
 * whether that load finished, and show records the caller's listener before showing. One
 * AdListener, made in the constructor, passes each close on to that recorded listener.
 */
package com.ralrorio.baseproject.app.monetization.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * An interstitial on AdMob: ready once loaded; closing it is reported to the listener of show().
 */
public class InterstitialAdmob extends Interstitial {

    private final InterstitialAd interstitialAd;
    private InterstitialListener listener;

    public InterstitialAdmob(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (listener != null) {
                    // The listener is cleared before it is called, so it hears a close at most
                    // once, and a show() made from inside it keeps its new listener.
                    InterstitialListener closed = listener;
                    listener = null;
                    closed.onAdClosed();
                }
            }
        });
    }

    @Override
    public void preload() {
        interstitialAd.setAdUnitId(adUnit);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public boolean isReady() {
        return interstitialAd.isLoaded();
    }

    @Override
    public void show(InterstitialListener listener) {
        // The listener is set before show so that the close callback finds it.
        this.listener = listener;
        interstitialAd.show();
    }
}
