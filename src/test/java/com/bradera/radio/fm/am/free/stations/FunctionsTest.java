/*
 * Checks the property functions and modifiers of ObjectUtil and PropertyManager, the typing of
 * literals, config paths, and the timing of wait and loop. Each test runs JSON function lists
 * through Screens.run and reads the properties back. Timed steps advance Robolectric's paused main
 * looper with idleFor, so delays are checked without real waiting.
 */
package com.bradera.radio.fm.am.free.stations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralrorio.baseproject.app.Config;
import com.ralrorio.baseproject.app.data.PropertyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {

    /**
     * Builds the function's JSON object and splices in more, which must start with a comma when it
     * is not empty.
     */
    static String function(String name, String what, String more) {
        return "{\"function\":\"" + name + "\",\"what\":\"" + what + "\"" + more + "}";
    }

    @Test
    public void arithmeticFunctionsChangeTheirProperty() {
        PropertyManager.set("@property.x", 6);
        PropertyManager.set("@property.two", 2);
        PropertyManager.set("@property.pi", "3.14159");

        Screens.run("[" + function("multiply", "@property.x", ",\"value\":\"(@property.two)\"") + "]", null);
        // 6 x 2 = 12 comes back as an Integer because ObjectUtil.number turns whole results into
        // Integer; a Double 12.0 would fail assertEquals(12, ...).
        assertEquals(12, PropertyManager.get("@property.x"));
        Screens.run("[" + function("divide", "@property.x", ",\"value\":8") + "]", null);
        // 12 / 8 = 1.5 stays a Double.
        assertEquals(1.5, PropertyManager.get("@property.x"));
        // increase defaults its operand to 1: 1.5 + 1 = 2.5, then 2.5 - 0.25 = 2.25.
        Screens.run("[" + function("increase", "@property.x", "") + "," + function("reduce", "@property.x", ",\"value\":0.25") + "]", null);
        assertEquals(2.25, PropertyManager.get("@property.x"));
        // round without a value uses 0 decimals with HALF_UP, so 2.25 becomes 2; the text 3.14159
        // is parsed as a number and rounded to 2 decimals, giving 3.14.
        Screens.run("[" + function("round", "@property.x", "") + "," + function("round", "@property.pi", ",\"value\":2") + "]", null);
        assertEquals(2, PropertyManager.get("@property.x"));
        assertEquals(3.14, PropertyManager.get("@property.pi"));
    }

    @Test
    public void regexStoresTheFirstMatchOrNull() {
        PropertyManager.set("@property.title", "Radio 3 FM 98.5");

        // Java and JSON escaping leave the pattern \d+\.\d+. In the title the lone 3 has no dot,
        // so the first match is 98.5, while AM matches nothing and null is stored.
        Screens.run("[" + function("regex", "@property.title", ",\"value\":\"\\\\d+\\\\.\\\\d+\",\"to\":\"@property.freq\"") + ","
                + function("regex", "@property.title", ",\"value\":\"AM\",\"to\":\"@property.band\"") + "]", null);

        assertEquals("98.5", PropertyManager.get("@property.freq"));
        assertNull(PropertyManager.get("@property.band"));
    }

    @Test
    public void modifiersComputeOnNumbersAndJoinTexts() {
        PropertyManager.set("@property.n", 9);
        PropertyManager.set("@property.here", "40.4168,-3.7038");

        // Modifiers follow the property name after a dot: *3 gives 27, -1 gives 8, %2 the
        // remainder 1, 50% half of 9, ^2 the power 81, and sqrt gives 3.0, returned as the Integer
        // 3.
        assertEquals(27, PropertyManager.get("@property.n.*3"));
        assertEquals(8, PropertyManager.get("@property.n.-1"));
        assertEquals(1, PropertyManager.get("@property.n.%2"));
        assertEquals(4.5, PropertyManager.get("@property.n.50%"));
        assertEquals(81, PropertyManager.get("@property.n.^2"));
        assertEquals(3, PropertyManager.get("@property.n.sqrt"));
        assertEquals("9", PropertyManager.get("@property.n.text"));
        // Modifiers chain from left to right: 9 - 18 = -9, then abs gives 9.
        assertEquals(9, PropertyManager.get("@property.n.-18.abs"));
        PropertyManager.set("@property.name", "Radio");
        // Radio is not a number, so sum joins the texts and keeps the operand's leading space.
        assertEquals("Radio FM", PropertyManager.get("@property.name.+ FM"));
        // Great-circle distance on a 6371 km radius, about 505 km, cut to an int for the check.
        assertEquals(505, ((Number) PropertyManager.get("@property.here.distanceTo(41.3874,2.1686)")).intValue());
    }

    @Test
    public void literalsGetTheirTypeAndConfigPathsReachArrays() {
        Screens.run("[" + function("set", "@property.i", ",\"value\":\"12\"") + "," + function("set", "@property.d", ",\"value\":\"0.5\"") + ","
                + function("set", "@property.b", ",\"value\":\"false\"") + "," + function("set", "@property.u", ",\"value\":\"https://radio.example/1.5\"") + "]", null);

        // fixObjectType types each literal; the URL contains 1.5, but the decimal pattern must
        // match the whole text, so the URL stays a String.
        assertEquals(12, PropertyManager.get("@property.i"));
        assertEquals(0.5, PropertyManager.get("@property.d"));
        assertEquals(false, PropertyManager.get("@property.b"));
        assertEquals("https://radio.example/1.5", PropertyManager.get("@property.u"));
        // Numeric parts of a path index arrays; a path that reaches nothing gives null.
        assertEquals("main_view", Config.getString("events.onstart.0.view"));
        assertNull(Config.getObject("events.onstart.1.view"));
    }

    @Test
    public void waitDelaysTheNextFunction() {
        Screens.run("[{\"function\":\"wait\",\"seconds\":2}," + function("set", "@property.waited", ",\"value\":true") + "]", null);
        // Nothing after wait runs until the looper is advanced two seconds.
        assertNull(PropertyManager.get("@property.waited"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(true, PropertyManager.get("@property.waited"));
    }

    @Test
    public void loopRunsItsIterationsOrWhileItsConditionHolds() {
        PropertyManager.set("@property.i", 0);
        PropertyManager.set("@property.j", 0);
        PropertyManager.set("@property.k", 0);

        Screens.run("[{\"function\":\"loop\",\"iterations\":3,\"interval\":1,\"what\":[" + function("increase", "@property.i", "") + "]},"
                + function("set", "@property.after", ",\"value\":true") + "]", null);
        // The first iteration runs at once and each of the others after the 1 s interval; the set
        // that follows waits for the loop to end.
        assertEquals(1, PropertyManager.get("@property.i"));
        assertNull(PropertyManager.get("@property.after"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3, PropertyManager.get("@property.i"));
        assertEquals(true, PropertyManager.get("@property.after"));

        Screens.run("[{\"function\":\"loop\",\"while\":{\"what\":\"@property.j\",\"less_than\":5},\"what\":[" + function("increase", "@property.j", "") + "]},"
                + function("increase", "@property.k", "") + "]", null);
        // With no interval the while loop has finished before Screens.run returns: j rises until
        // less_than 5 fails at 5, and the step after the loop runs once.
        assertEquals(5, PropertyManager.get("@property.j"));
        assertEquals(1, PropertyManager.get("@property.k"));
    }
}
