/*
 * Shows an AdMob banner in a given BannerLayout. Each call to load builds a new AdView in the
 * layout's context and sizes it from the format. The view then replaces whatever the layout held,
 * and only after that is an ad requested.
 */
package com.ralrorio.baseproject.app.monetization.ads.admob;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ralrorio.baseproject.app.monetization.ads.Banner;
import com.ralrorio.baseproject.app.monetization.ads.BannerLayout;

/**
 * A banner on AdMob: an ad view of the format's size, put into its BannerLayout and loaded.
 */
public class BannerAdmob extends Banner {

    private final BannerLayout layout;

    public BannerAdmob(BannerLayout layout) {
        this.layout = layout;
    }

    @Override
    public void load() {
        final AdView adView = new AdView(layout.getContext());
        adView.setAdSize(getAdSize());
        // The ad unit is whatever addAdUnit last set, so that call has to come before load.
        adView.setAdUnitId(adUnit);
        // Clearing the layout first keeps repeated loads from stacking banners.
        layout.removeAllViews();
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    private AdSize getAdSize() {
        // Any other format value, REGULAR included, falls to the standard BANNER size.
        switch (format) {
            case BannerLayout.SMART:
                return AdSize.SMART_BANNER;
            case BannerLayout.LARGE:
                return AdSize.LARGE_BANNER;
            case BannerLayout.RECTANGLE:
                return AdSize.MEDIUM_RECTANGLE;
            case BannerLayout.LEADERBOARD:
                return AdSize.LEADERBOARD;
            default:
                return AdSize.BANNER;
        }
    }
}
