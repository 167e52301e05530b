// Stand-in for the Google Mobile Ads SDK (not served here), with only what this project calls.
package com.google.android.gms.ads;

public class AdSize {

    /** width in dp, -1 for the full width of the screen; height in dp */
    public static final AdSize BANNER = new AdSize(320, 50);
    /**
     * Height is fixed at 50 here; the SDK's is automatic.
     */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
