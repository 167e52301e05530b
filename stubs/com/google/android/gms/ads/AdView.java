// Stand-in for the Google Mobile Ads SDK (not served here), with only what this project calls:
// a request loads a blank ad at once, which then takes the size of its AdSize.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private AdSize adSize = AdSize.BANNER;
    private boolean loaded = false;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        // blank ads need no ad unit
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final float density = getResources().getDisplayMetrics().density;
        int width = adSize.width < 0 ? MeasureSpec.getSize(widthMeasureSpec) : resolveSize((int) (adSize.width * density), widthMeasureSpec);
        setMeasuredDimension(loaded ? width : 0, loaded ? resolveSize((int) (adSize.height * density), heightMeasureSpec) : 0);
    }
}
