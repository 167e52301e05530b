/*
 * Shows a banner ad and one WebView, keyed "sc_app", that loads a web bundle packaged in the app's
 * assets. onCreateView inflates the layout, starts the banner, and passes prepareWebView an event
 * built from the "sc_app.onlocationchanged" definition. prepareWebView resolves the content source
 * through PropertyManager and loads the WebView once the value arrives. The two maps hold, for
 * each WebView key, the current location and the asset base URL; getElementProperty exposes the
 * location as "sc_app.url". Back presses step back through the WebView history before falling back
 * to the page's onbackpressed event.
 */
package com.ralrorio.baseproject.gui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralrorio.baseproject.app.Event;
import com.ralrorio.baseproject.app.data.PropertyManager;
import com.ralrorio.baseproject.app.monetization.ads.BannerLayout;
import com.bradera.radio.fm.am.free.stations.CustomApplication;
import com.bradera.radio.fm.am.free.stations.R;

import java.util.HashMap;

public class Main_viewFragment extends BaseFragment {


    View element;
    /**
     * Asset base URL for each WebView key; it is cut from the front of file: navigation URLs to
     * give a page-relative location.
     */
    HashMap<String, String> relativeURL = new HashMap<>();
    /**
     * Last known location for each WebView key, returned through the sc_app.url property.
     */
    HashMap<String, String> componentsURL = new HashMap<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_main_view, container, false);

        ((BannerLayout)v.findViewById(R.id.component1620233592662)).setFormat("smart");
        ((BannerLayout)v.findViewById(R.id.component1620233592662)).load("banner");
        // Event run each time the web page navigates; it is passed to prepareWebView as the
        // location-changed handler.
        Event el = new Event(Event.getEvent("sc_app.onlocationchanged", v.getContext()), CustomApplication.instance.currentActivity, v.getContext());
        // Passes no load event, no error event and no zoom controls; the source starts with
        // "@asset", so PropertyManager.getKey resolves it.
        this.prepareWebView("sc_app", (WebView) v.findViewById(R.id.sc_app), "radioamfm.zip", "@assets.cdz/web/radioamfm.zip/index.html", false, null, null, el);
        loadFromSource();


        return v;
    }


    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        }
    }

    @Override
    public void refresh(String key) {
        loadFromSource();
    }

    @Override
    public boolean onBackPressed() {

        // Consumes the back press while the WebView has history; the base onbackpressed event runs
        // only from its first page.
        if( ((WebView) v.findViewById(R.id.sc_app)).canGoBack()){
            ((WebView)v.findViewById(R.id.sc_app)).goBack();
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public Object getElementProperty(String key) {
        if (key == null) return null;
        // Accepts keys with or without the "@element." prefix, so "@element.sc_app.url" becomes
        // "sc_app.url".
        key = key.replace("@element.", "");

        switch (key) {

            case "sc_app.url":
                return componentsURL.get("sc_app");

        }

        return super.getElementProperty(key);
    }

    @Override
    public void setElementProperty(String key, String value) {

        switch (key) {

        }

        super.setElementProperty(key, value);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void loadFromSource() {
    }

    /**
     * A null URL or any scheme other than http or https, such as file: or data:, counts as bundled
     * content, and only such pages may run inline events.
     */
    private static boolean isAppContent(String pageUrl) {
        if (pageUrl == null) return true;
        String lower = pageUrl.toLowerCase(java.util.Locale.ROOT);
        return !(lower.startsWith("http:") || lower.startsWith("https:"));
    }


    private void prepareWebView(String key, WebView webView, String package_file, String content_source, boolean show_zoom_controls, Event onload_event, Event onerror_event, Event onlocationchanged_event) {


        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);

        PropertyManager.PropertyListener listener = new PropertyManager.PropertyListener() {
            @Override
            public void onPropertyReady(String property, Object value) {
                // The resolved value decides how content loads: an http URL, an "@assets." path, a
                // bare .html name inside the package folder, or otherwise raw HTML.
                String url = value.toString();

                if (url.startsWith("http")) {
                    webView.loadUrl(url);
                    componentsURL.put(key, url);
                } else if (url.startsWith("@assets")) {
                    // substring(8) drops "@assets.", so "@assets.cdz/web/radioamfm.zip/index.html"
                    // becomes "cdz/web/radioamfm.zip/index.html".
                    String rel = url.substring(8);
                    webView.loadUrl("file:///android_asset/" + rel);
                    componentsURL.put(key, url.substring(8));
                    int pos = rel.indexOf('/', 8);
                    rel = rel.substring(0, pos + 1);
                    relativeURL.put(key, "file:///android_asset/" + rel);
                } else if (url.endsWith(".html")) {
                    webView.loadUrl("file:///android_asset/cdz/web/" + package_file + "/" + url);
                    componentsURL.put(key, url);
                    relativeURL.put(key, "file:///android_asset/cdz/web/" + package_file + "/");
                } else {
                    // Any other value is loaded as inline HTML markup.
                    webView.loadData(url, "text/html; charset=utf-8", "UTF-8");
                    componentsURL.put(key, url);
                }

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        if (onload_event != null)
                            onload_event.execute(null);
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        super.onReceivedError(view, request, error);
                        if (onerror_event != null)
                            onerror_event.execute(null);
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        if (onerror_event != null)
                            onerror_event.execute(null);
                    }


                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        // URLs starting with '{' or '[' carry an inline event definition
                        if (url.startsWith("{") || url.startsWith("[")) {
                            // The inline event runs only when the current page is bundled content;
                            // on a remote page the URL is still swallowed and nothing loads.
                            if (isAppContent(view.getUrl()))
                                new Event(url, null, view.getContext()).execute(null);
                            return true;
                        }

                        if (url.startsWith("external://")) {
                            CustomApplication.instance.openBrowser(url.substring(11));
                            return true;
                        }

                        if (onlocationchanged_event != null) {

                            // File URLs are stored relative to the asset base, so
                            // ".../radioamfm.zip/list.html" becomes "list.html".
                            String location = url;
                            if (url.startsWith("file:"))
                                location = url.substring(relativeURL.get(key).length());

                            componentsURL.put(key, location);

                            // Navigation waits until the event succeeds and does not ask to
                            // prevent it; on failure the page stays where it is.
                            onlocationchanged_event.execute(new Event.EventListener() {
                                @Override
                                public void onSuccess() {
                                    if (!onlocationchanged_event.shouldPreventWebNavigation())
                                        webView.loadUrl(url);
                                }

                                @Override
                                public void onFailed() {

                                }
                            });
                            // Returning true here stops the WebView from following the link
                            // itself; only onSuccess loads it.
                            return true;
                        }

                        // With no location handler, the WebView loads the URL normally.
                        return false;
                    }

                });

            }
        };

        // Sources starting with "@asset" go through getKey and all others through get; both
        // receive the same listener and the "componentweb" argument.
        if (content_source.startsWith("@asset")) {

            PropertyManager.getKey(content_source, webView.getContext(), listener, "componentweb");

        } else {

            PropertyManager.get(content_source, webView.getContext(), listener, "componentweb");

        }
        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
        if (show_zoom_controls) {

            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);

        }
    }

}
