/*
 * Receives the close of an interstitial shown through Interstitial.show.
 */
package com.ralrorio.baseproject.app.monetization.ads;

public interface InterstitialListener {

    void onAdClosed();
}
