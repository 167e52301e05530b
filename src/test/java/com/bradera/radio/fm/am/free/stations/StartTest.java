/*
 * Checks the launch path from the launcher to Main_wrapperActivity showing main_view with its
 * title, fragment, banner and web content, and how a function extra on the launch intent is run. A
 * set command in that extra runs while start-up still ends on main_view. A goto to main_view in
 * the extra starts that page itself, and the test then expects no further activity start left
 * queued.
 */
package com.bradera.radio.fm.am.free.stations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.ads.AdView;
import com.ralrorio.baseproject.app.data.PropertyManager;
import com.ralrorio.baseproject.gui.activities.Main_wrapperActivity;
import com.ralrorio.baseproject.gui.fragments.Main_viewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesTheMainScreen() {
        Main_wrapperActivity screen = Screens.start(new Intent(Intent.ACTION_MAIN));

        // The title comes from the main_view_title string resource, so changing that resource
        // changes what this checks.
        assertEquals(screen.getString(R.string.main_view_title), screen.getSupportActionBar().getTitle());
        assertTrue(screen.currentFragment instanceof Main_viewFragment);
        ViewGroup banner = screen.findViewById(R.id.component1620233592662);
        // The banner container must hold an AdView as its first child.
        assertTrue(banner.getChildAt(0) instanceof AdView);
        WebView web = screen.findViewById(R.id.sc_app);
        // The URL is compared whole, so the asset path, the archive name and the page name must
        // all match.
        assertEquals("file:///android_asset/cdz/web/radioamfm.zip/index.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void startCommandRunsBeforeTheStartEvents() {
        // The extra holds a JSON command in the same form Screens.run takes.
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("function", "{\"function\":\"set\",\"what\":\"@property.from\",\"value\":\"widget\"}");
        Main_wrapperActivity screen = Screens.start(launch);

        assertEquals("widget", PropertyManager.get("@property.from"));
        assertEquals("main_view", screen.getPage().getName());
    }

    @Test
    public void startCommandThatGoesToAPageSkipsTheStartEvents() {
        // Screens.start follows only the first activity started; the assertion below checks that
        // no second start was queued.
        Screens.start(new Intent(Intent.ACTION_MAIN).putExtra("function", "[{\"function\":\"goto\",\"view\":\"main_view\"}]"));

        // the goto's own page was started above; the start events would have asked for a second one
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
