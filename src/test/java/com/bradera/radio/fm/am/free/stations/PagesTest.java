/*
 * Checks page navigation inside Main_wrapperActivity: going to a page built from JSON, pressing
 * back, the leaving page's onexit event, and a goto to a page that does not exist. The page named
 * second adds 1 to @property.loaded when loaded and sets @property.exited to "second" on exit, so
 * the tests read these properties to learn which events ran. Setup resets the counter after the
 * app has started, so a count of 1 can only come from the test's own gotoPage.
 */
package com.bradera.radio.fm.am.free.stations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralrorio.baseproject.app.Page;
import com.ralrorio.baseproject.app.data.PropertyManager;
import com.ralrorio.baseproject.gui.activities.Main_wrapperActivity;
import com.ralrorio.baseproject.util.SerializableJSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    Main_wrapperActivity screen;
    Page second;

    @Before
    public void start() throws Exception {
        screen = Screens.start(new Intent(Intent.ACTION_MAIN));
        second = new Page(new SerializableJSONObject("{\"id\":\"second\",\"wrapper\":\"main_wrapper\",\"events\":{"
                + "\"onloaded\":[{\"function\":\"add\",\"what\":1,\"to\":\"@property.loaded\"}],"
                + "\"onexit\":[{\"function\":\"set\",\"what\":\"@property.exited\",\"value\":\"second\"}]}}"));
        // Runs after Screens.start, so whatever the start-up left in this property cannot change
        // the count checked below.
        PropertyManager.set("@property.loaded", 0);
    }

    @Test
    public void backReturnsToThePreviousPage() {
        CustomApplication.instance.gotoPage(second);
        Screens.idle();
        assertEquals("second", screen.getPage().getName());
        // The value is read through Number so the check holds whichever numeric type add stores.
        assertEquals(1, ((Number) PropertyManager.get("@property.loaded")).intValue());

        screen.onBackPressed();
        Screens.idle();

        assertEquals("main_view", screen.getPage().getName());
        // Back from a page reached by gotoPage returns to main_view instead of closing the
        // activity.
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void leavingAPageRunsItsOnExit() {
        CustomApplication.instance.gotoPage(second);
        Screens.idle();

        Screens.run("{\"function\":\"goto\",\"view\":\"main_view\"}", screen);

        assertEquals("second", PropertyManager.get("@property.exited"));
        assertEquals("main_view", screen.getPage().getName());
    }

    @Test
    public void gotoToAMissingPageKeepsTheScreen() {
        // The list keeps running after the failed goto: the second entry still sets
        // @property.after to 1, and the screen stays on main_view.
        Screens.run("[{\"function\":\"goto\",\"view\":\"nowhere\"},{\"function\":\"set\",\"what\":\"@property.after\",\"value\":1}]", screen);

        assertEquals("main_view", screen.getPage().getName());
        assertEquals(1, PropertyManager.get("@property.after"));
    }
}
