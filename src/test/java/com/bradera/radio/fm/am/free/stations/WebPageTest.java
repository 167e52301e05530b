package com.bradera.radio.fm.am.free.stations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralrorio.baseproject.app.data.PropertyManager;
import com.ralrorio.baseproject.gui.activities.Main_wrapperActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    /**
     * Folder of the main web page inside the assets; tests append page names to it.
     */
    static final String PAGE = "file:///android_asset/cdz/web/radioamfm.zip/";

    Main_wrapperActivity screen;
    WebView web;
    WebViewClient client;

    @Before
    public void start() {
        screen = Screens.start(new Intent(Intent.ACTION_MAIN));
        web = screen.findViewById(R.id.sc_app);
        client = shadowOf(web).getWebViewClient();
    }

    @Test
    public void plainLinkLoadsAfterOnLocationChanged() {
        assertTrue(client.shouldOverrideUrlLoading(web, PAGE + "stations.html"));

        assertEquals(PAGE + "stations.html", shadowOf(web).getLastLoadedUrl());
        // The property keeps the address relative to PAGE: PAGE + "stations.html" is stored as
        // "stations.html".
        assertEquals("stations.html", PropertyManager.get("@element.sc_app.url"));
    }

    @Test
    public void externalLinkOpensTheBrowser() {
        // The prefix is stripped and the rest is opened with an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(web, "external://https://radio.example/live"));

        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://radio.example/live", browser.getDataString());
    }

    @Test
    public void jsonLinkRunsItsEvent() {
        assertTrue(client.shouldOverrideUrlLoading(web, "[{\"function\":\"set\",\"what\":\"@property.station\",\"value\":\"Radio 3\"}]"));
        // The event's effects are checked only after idle, so it has run by then; the WebView
        // stays on index.html and does not load the JSON text.
        Screens.idle();

        assertEquals("Radio 3", PropertyManager.get("@property.station"));
        assertEquals(PAGE + "index.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backGoesThroughTheWebHistoryFirst() {
        // the WebView's own history, as a real one keeps it
        shadowOf(web).pushEntryToHistory(PAGE + "index.html");
        // With two history entries, the first back press makes one goBack call and keeps the
        // activity; the second press finishes it.
        shadowOf(web).pushEntryToHistory(PAGE + "stations.html");

        screen.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(!screen.isFinishing());

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
