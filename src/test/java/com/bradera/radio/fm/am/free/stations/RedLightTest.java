package com.bradera.radio.fm.am.free.stations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralrorio.baseproject.app.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class RedLightTest {

    @Test
    public void refusalShowsTheRedLightAtTheNextPageChange() throws Exception {
        CustomApplication app = CustomApplication.instance;
        Activity screen = Screens.start(new Intent(Intent.ACTION_MAIN));
        try (MockWebServer server = new MockWebServer()) {
            // An inactive answer from the server is the refusal this test waits for.
            server.enqueue(new MockResponse().setBody("{\"data\":{\"active\":false}}"));
            server.start();
            app.checkCodoozerPermission(server.url("/").toString());
            // Waits inside the try so that the server is still up while the app reads its answer.
            awaitRefusal(app);
        }

        // The red light appears only at a page change, so a page change is needed to bring it up.
        app.gotoPage(Page.getPage("main_view", app));
        CodoozerRedLight redLight = (CodoozerRedLight) Screens.follow();
        assertTrue(screen.isFinishing());

        redLight.findViewById(R.id.cdz_freebies_button_visit).performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://vendor.example", browser.getDataString());

        redLight.findViewById(R.id.cdz_freebies_button_continue).performClick();
        assertTrue(redLight.isFinishing());
    }

    /** Waits for the answer, which the app reads on OkHttp's thread. */
    static void awaitRefusal(CustomApplication app) throws Exception {
        Field permission = CustomApplication.class.getDeclaredField("hasRunPermission");
        permission.setAccessible(true);
        // Polls while hasRunPermission stays true, for at most 100 × 50 ms = 5 s. A timeout does
        // not fail here; the asserts that follow do.
        for (int i = 0; i < 100 && permission.getBoolean(app); i++) {
            Thread.sleep(50);
        }
    }
}
