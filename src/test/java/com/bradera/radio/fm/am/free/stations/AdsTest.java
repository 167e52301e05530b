/*
 * Checks that an interstitial function never stalls the function list it sits in: the step after
 * it must have run by the time Screens.run returns, both for the placement of the first test, run
 * twice in a row, and for a placement named none.
 */
package com.bradera.radio.fm.am.free.stations;

import static org.junit.Assert.assertEquals;

import com.ralrorio.baseproject.app.data.PropertyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * The (N) mark is replaced by a number, so each run leaves its own value behind and a later
     * run can't pass on an earlier run's value.
     */
    static final String NEXT = "{\"function\":\"set\",\"what\":\"@property.next\",\"value\":(N)}";

    @Test
    public void interstitialGoesOnAfterItCloses() {
        Screens.run("[{\"function\":\"interstitial\",\"placement\":\"intersticial\"}," + NEXT.replace("(N)", "1") + "]", null);
        assertEquals(1, PropertyManager.get("@property.next"));

        // preloaded again once closed: the next show goes on too
        Screens.run("[{\"function\":\"interstitial\",\"placement\":\"intersticial\"}," + NEXT.replace("(N)", "2") + "]", null);
        assertEquals(2, PropertyManager.get("@property.next"));
    }

    @Test
    public void unknownPlacementGoesOnAtOnce() {
        Screens.run("[{\"function\":\"interstitial\",\"placement\":\"none\"}," + NEXT.replace("(N)", "1") + "]", null);

        assertEquals(1, PropertyManager.get("@property.next"));
    }
}
