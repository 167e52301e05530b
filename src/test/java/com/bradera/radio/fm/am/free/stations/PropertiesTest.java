/*
 * Checks the property commands run through Screens.run: set, add and delete, expressions in
 * parentheses with modifiers, listen, the element and wrapper properties that change views, and if
 * conditions. PropertyManager.init stands in for a restart in the first test: @property values are
 * gone after it and @cookie values remain. Tests that touch no view pass a null caller; the one
 * that changes the screen passes the started activity.
 */
package com.bradera.radio.fm.am.free.stations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.webkit.WebView;

import com.ralrorio.baseproject.app.data.PropertyManager;
import com.ralrorio.baseproject.gui.activities.Main_wrapperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PropertiesTest {

    static String set(String what, String value) {
        return "{\"function\":\"set\",\"what\":\"" + what + "\",\"value\":" + value + "}";
    }

    @Test
    public void setAddAndDeleteKeepCookiesAcrossRestarts() {
        // add sums numbers and appends strings: 1 + 2 gives 3, and "Ana" plus " Lopez" gives "Ana
        // Lopez".
        Screens.run("[" + set("@property.count", "1") + ",{\"function\":\"add\",\"what\":2,\"to\":\"@property.count\"},"
                + set("@cookie.name", "\"Ana\"") + ",{\"function\":\"add\",\"what\":\" Lopez\",\"to\":\"@cookie.name\"}]", null);
        assertEquals(3, ((Number) PropertyManager.get("@property.count")).intValue());
        // A property name given as what is read as its value, so 3 is added to the unset total and
        // the total becomes 3.
        Screens.run("{\"function\":\"add\",\"what\":\"@property.count\",\"to\":\"@property.total\"}", null);
        assertEquals(3, ((Number) PropertyManager.get("@property.total")).intValue());

        PropertyManager.init();
        assertNull(PropertyManager.get("@property.count"));
        assertEquals("Ana Lopez", PropertyManager.get("@cookie.name"));

        // After delete, the cookie no longer comes back when PropertyManager.init runs again.
        Screens.run("{\"function\":\"delete\",\"what\":\"@cookie.name\"}", null);
        PropertyManager.init();
        assertNull(PropertyManager.get("@cookie.name"));
    }

    @Test
    public void expressionsAndModifiers() {
        // A value made of one parenthesised expression yields a number, while one mixed with text
        // yields a string: (@property.a.+2) is 3 + 2 = 5, .upper makes "RADIO", @app.os reads as
        // "android", .d2 cuts 3.14159 to 3.14 and .length of "radio" is 5.
        Screens.run("[" + set("@property.a", "3") + "," + set("@property.pi", "3.14159") + "," + set("@property.name", "\"radio\"") + ","
                + set("@property.b", "\"(@property.a.+2)\"") + "," + set("@property.c", "\"(@property.name.upper) FM on (@app.os)\"") + ","
                + set("@property.d", "\"(@property.pi.d2)\"") + "," + set("@property.e", "\"(@property.name.length)\"") + "]", null);

        // assertEquals against the int 5 passes only if the stored value is an Integer, not a Long
        // or a Double.
        assertEquals(5, PropertyManager.get("@property.b"));
        assertEquals("RADIO FM on android", PropertyManager.get("@property.c"));
        assertEquals(3.14, PropertyManager.get("@property.d"));
        assertEquals(5, PropertyManager.get("@property.e"));
    }

    @Test
    public void listenRunsItsEventOnEachChange() {
        // listen is registered earlier in the same list than the set, so setting 7 already
        // triggers onchanged, which copies the volume into @property.heard.
        Screens.run("[{\"function\":\"listen\",\"what\":\"@property.volume\",\"onchanged\":[" + set("@property.heard", "\"(@property.volume)\"") + "]},"
                + set("@property.volume", "7") + "]", null);
        assertEquals(7, PropertyManager.get("@property.heard"));

        // A later change in a separate run also reaches the listener, so it stays registered after
        // firing once.
        Screens.run(set("@property.volume", "8"), null);
        assertEquals(8, PropertyManager.get("@property.heard"));
    }

    @Test
    public void elementAndWrapperPropertiesChangeTheScreen() {
        Main_wrapperActivity screen = Screens.start(new Intent(Intent.ACTION_MAIN));

        // @element.<view id>.alpha sets that view's alpha, and @wrapper.toolbar.title sets the
        // action bar title of the caller activity.
        Screens.run("[" + set("@element.sc_app.alpha", "0.5") + "," + set("@wrapper.toolbar.title", "\"Now playing\"") + "]", screen);

        assertEquals(0.5f, ((WebView) screen.findViewById(R.id.sc_app)).getAlpha(), 0);
        assertEquals("Now playing", screen.getSupportActionBar().getTitle());
        // A bare number given as a title shows as the text "98.5".
        Screens.run("[" + set("@wrapper.toolbar.title", "98.5") + "," + set("@property.shown", "true") + "]", screen);
        assertEquals("98.5", screen.getSupportActionBar().getTitle());
        assertEquals(true, PropertyManager.get("@property.shown"));
    }

    @Test
    public void conditions() {
        // The inputs are set directly through PropertyManager, so only the conditions below are
        // run as commands.
        PropertyManager.set("@property.n", 3);
        PropertyManager.set("@property.m", 5);
        PropertyManager.set("@property.band", "FM#1");

        // Each condition is spliced into a set command by replacing its closing brace; every set
        // here holds only a boolean, so its one brace is the final one. The "in" list matches
        // whole items, so "FM#1" is found in "FM#1,AM".
        Screens.run("[" + set("@property.tagged", "true").replace("}", ",\"if\":{\"what\":\"@property.band\",\"in\":\"FM#1,AM\"}}")
                + "," + set("@property.upper", "true").replace("}", ",\"if\":{\"what\":\"@property.n\",\"in\":\"[1_3]\"}}")
                + "," + set("@property.open", "true").replace("}", ",\"if\":{\"what\":\"@property.n\",\"in\":\"[1_3[\"}}")
                + "," + set("@property.in", "true").replace("}", ",\"if\":{\"what\":\"@property.n\",\"in\":\"[1_5]\"}}")
                + "," + set("@property.out", "true").replace("}", ",\"if\":{\"what\":\"@property.n\",\"in\":\"[4_9]\"}}")
                + "," + set("@property.and", "true").replace("}", ",\"if\":{\"what\":\"@property.n\",\"is\":3,\"and\":{\"what\":\"@property.m\",\"more_than\":10,\"else\":[" + set("@property.nestedElse", "true") + "]}}}")
                + "," + set("@property.then", "true").replace("}", ",\"if\":{\"what\":\"@property.n\",\"is\":4,\"else\":[" + set("@property.else", "true") + "]}}")
                + "," + set("@property.or", "true").replace("}", ",\"if\":{\"what\":\"@property.n\",\"is\":4,\"or\":{\"what\":\"@property.m\",\"less_than\":10}}}")
                + "]", null);

        assertEquals(true, PropertyManager.get("@property.tagged"));
        assertEquals(true, PropertyManager.get("@property.upper"));
        // An open bracket excludes the bound: n = 3 is in [1_3] but not in [1_3[, is in [1_5] and
        // not in [4_9].
        assertNull(PropertyManager.get("@property.open"));
        assertEquals(true, PropertyManager.get("@property.in"));
        assertNull(PropertyManager.get("@property.out"));
        // and needs both parts: n is 3 holds but m = 5 is not more than 10, so nothing is set and
        // the else of the and clause runs instead.
        assertNull(PropertyManager.get("@property.and"));
        assertEquals(true, PropertyManager.get("@property.nestedElse"));
        assertNull(PropertyManager.get("@property.then"));
        assertEquals(true, PropertyManager.get("@property.else"));
        // or needs one part: n is 4 fails but m = 5 is less than 10, so the set runs.
        assertEquals(true, PropertyManager.get("@property.or"));
    }
}
