package com.ralrorio.baseproject.app.monetization.ads;

/**
 * A banner ad of one provider: its ad unit, its format (BannerLayout.REGULAR .. LEADERBOARD) and its loading.
 */
public abstract class Banner {

    protected String adUnit;
    protected byte format = BannerLayout.REGULAR;

    public void addAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    public void setFormat(byte format) {
        this.format = format;
    }

    public abstract void load();
}
