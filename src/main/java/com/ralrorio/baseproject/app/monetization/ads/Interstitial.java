package com.ralrorio.baseproject.app.monetization.ads;

/**
 * A full-screen ad of one provider, loaded ahead of the placement that shows it.
 */
public abstract class Interstitial {

    protected String adUnit;

    public void addAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    public abstract void preload();

    public abstract boolean isReady();

    public abstract void show(InterstitialListener listener);
}
