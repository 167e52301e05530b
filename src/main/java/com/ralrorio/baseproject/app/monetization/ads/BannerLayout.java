/*
 * A RelativeLayout that hosts a banner ad, holding the size code set by setFormat and passing it
 * to the banner when load is called.
 */
package com.ralrorio.baseproject.app.monetization.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ralrorio.baseproject.app.monetization.ads.admob.BannerAdmob;

public class BannerLayout extends RelativeLayout{

    public static final byte REGULAR = 1;

    public static final byte SMART = 2;

    public static final byte LARGE = 3;

    public static final byte RECTANGLE = 4;

    public static final byte LEADERBOARD = 5;

    /**
     * Size code; stays 0 until setFormat assigns one of the constants above.
     */
    byte format;


    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * null maps to REGULAR; an unrecognised string leaves the current format unchanged.
     */
    public void setFormat(String _format) {
        if (_format == null) {
            format = REGULAR;
            return;
        }

        if (_format.equals("regular")) {
            format = REGULAR;
        } else if (_format.equals("smart")) {
            format = SMART;
        } else if (_format.equals("large")) {
            format = LARGE;
        } else if (_format.equals("rectangle")) {
            format = RECTANGLE;
        } else if (_format.equals("leaderboard")) {
            format = LEADERBOARD;
        }
    }

    /**
     * Only the "banner" provider creates a banner, bound to this layout with one ad unit; any
     * other name does nothing. The format is read at this point, so setFormat has to come first.
     */
    public void load(String provider) {
        Banner banner = null;
        switch (provider) {
            case "banner":
                banner = new BannerAdmob(BannerLayout.this);
                banner.addAdUnit("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                break;
        }

        if (banner != null) {
            banner.setFormat(format);
            banner.load();
        }
    }

}
