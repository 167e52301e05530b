/*
 * Keeps one static registry of interstitial placements. init has to run before show, because show
 * reads the instance that init creates, and calling init again replaces the registry. init
 * registers one interstitial under the "intersticial" key and starts preloading it.
 */
package com.ralrorio.baseproject.app.monetization.ads;

import android.content.Context;

import com.ralrorio.baseproject.app.Event;

import java.util.HashMap;

public class InterstitialManager {

    private HashMap<String, Interstitial> placements;

    private static InterstitialManager instance;

    public static void init(Context context) {
        instance = new InterstitialManager();
        instance.placements = new HashMap<>();

        Interstitial interstitial = new InterstitialAdmob(context);
        interstitial.addAdUnit ("ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY");
        interstitial.preload();

        instance.placements.put("intersticial", interstitial);
    }

    /**
     * When the placement is unknown or its ad isn't ready, the event goes on at once. Otherwise
     * the ad is shown, and when it closes it preloads again before the event goes on. A null event
     * is allowed.
     */
    public static void show(String placement, final Event event) {
        final Interstitial interstitial = instance.placements.get(placement);

        if (interstitial != null && interstitial.isReady()) {
            interstitial.show(new InterstitialListener() {
                @Override
                public void onAdClosed() {
                    interstitial.preload();

                    if (event != null) {
                        event.prepareNextFunction ();
                    }
                }
            });
        } else {
            if (event != null) {
                event.prepareNextFunction ();
            }
        }
    }

}
