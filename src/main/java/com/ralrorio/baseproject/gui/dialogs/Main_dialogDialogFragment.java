/*
 * Concrete dialog with a fixed layout holding one WebView, a title and positive and negative
 * buttons labelled from main_dialog string resources. Unlike the base, onCreateDialog ignores the
 * function object; each button passes a named Event to the listener, which in
 * BaseActivity.showModal runs it with the activity as caller, and with no listener the button only
 * closes the dialog. customizeView starts the WebView load through prepareWebView, which resolves
 * the address through PropertyManager, loads it by kind and records the current location per
 * component key in componentsURL, where getElementProperty reads it back.
 */
package com.ralrorio.baseproject.gui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.ralrorio.baseproject.app.Event;
import com.ralrorio.baseproject.app.data.PropertyManager;
import com.ralrorio.baseproject.util.Util;
import com.bradera.radio.fm.am.free.stations.CustomApplication;
import com.bradera.radio.fm.am.free.stations.R;

import java.util.HashMap;
import java.util.Objects;

public class Main_dialogDialogFragment extends BaseDialogFragment {

    public Main_dialogDialogFragment(){
        instance = this;
    }

    /**
     * Factory that gives the dialog an empty arguments bundle and points instance at the new
     * object.
     */
    public static Main_dialogDialogFragment newInstance(){
        Main_dialogDialogFragment instance= new Main_dialogDialogFragment();
        instance.setArguments(new Bundle());
        instance.instance = instance;
        return instance;
    }

    View  element;
    /**
     * Base address per component key, used to cut file URLs down to a relative location when
     * navigation is reported.
     */
    HashMap<String,String> relativeURL = new HashMap<>();
    /**
     * Last loaded or navigated location per component key, as returned by getElementProperty.
     */
    HashMap<String,String> componentsURL = new HashMap<>();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity());
        // Get the layout inflater
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        v = layoutInflater.inflate( R.layout.dialogfragment_main_dialog,null );

        builder.setView(v);

        // Custom view for the dialog
        customizeView();

        builder.setTitle( getContext().getResources().getString( Util.getResId("main_dialog__title", R.string.class )  ) );
        builder.setPositiveButton( Util.getResId("main_dialog__pos_label", R.string.class),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if( listener != null ){
                    // Event.getEvent looks the event up by name with this dialog's context; the
                    // listener decides how it runs.
                    listener.onEvent( Event.getEvent("main_dialog__positive",getContext()) );
                }
            }
        });
        // Add action buttons
        builder.setNegativeButton( Util.getResId("main_dialog__neg_label", R.string.class),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if( listener != null ){
                    listener.onEvent( Event.getEvent("main_dialog__negative",getContext()) );
                }
            }
        });
        return builder.create();
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }



    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void customizeView(){
        prepareWebView( "component1620234690152",v.findViewById(R.id.component1620234690152) , null, "https://legal.example/reader.php?lang=en"  , false,
                     null , null, null);
    
        loadFromSource( v );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
    }

    @Override
    public Object getElementProperty(String key) {

        if( key == null )
            return null;

        // Accepts keys with or without the "@element." prefix, since BaseActivity already strips
        // it; only the web component's url key is answered here, and every other key goes to the
        // base, which returns null.
        switch ( key.replace("@element.","")){

            // Inputs
            case "component1620234690152.url":
                return componentsURL.get("component1620234690152");

            default:
                return super.getElementProperty( key.replace("@element.","") );

        }



    }

    @Override
    public void setElementProperty(String key, String value) {
        // A null key throws NullPointerException here instead of reaching the base, whose own try
        // would print and swallow it.
        Objects.requireNonNull( key );
        super.setElementProperty( key, value );
    }

    /**
     * Configures the WebView and asks PropertyManager to resolve url; the actual load happens in
     * the listener when PropertyManager delivers the value.
     */
    private void prepareWebView( final String key, final WebView webView , String path, final String url,
                                 final boolean enableAppCommands, final Event onFinishLoading, final Event onJavascriptError, final Event onLocationChanged){



        // JavaScript, script-opened windows and DOM storage are enabled for the loaded content.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled( true );

        PropertyManager.PropertyListener listener = new PropertyManager.PropertyListener() {
            @Override
            public void onPropertyReady(String propertyKey, Object source) {

                String tmpurl = source.toString();
                // The resolved value is sorted by form: http addresses load directly, "@assets"
                // paths load from the app's assets, names ending in .html load from the cdz/web
                // folder under path, and anything else is rendered as inline HTML.
                if( tmpurl.startsWith("http")){
                    webView.loadUrl( tmpurl );
                    componentsURL.put( key ,tmpurl );
                }
                else if( tmpurl.startsWith("@assets")){
                    // substring(8) drops "@assets" and the separator after it.
                    String webAssetFilePath = tmpurl.substring(8);
                    webView.loadUrl("file:///android_asset/"+webAssetFilePath);
                    componentsURL.put( key, tmpurl.substring(8));
                    // Keeps the asset path up to and including the first '/' at or after index 8:
                    // "web/pages/index.html" has that slash at 9, giving base "web/pages/"; with
                    // no such slash indexOf gives -1 and the base becomes the asset root.
                    webAssetFilePath = webAssetFilePath.substring(0,webAssetFilePath.indexOf('/',8)+1);
                    relativeURL.put(key, "file:///android_asset/"+webAssetFilePath);
                }
                else if( tmpurl.endsWith(".html")){
                    webView.loadUrl("file:///android_asset/cdz/web/"+path+"/"+tmpurl);
                    componentsURL.put( key ,tmpurl);
                    relativeURL.put(key, "file:///android_asset/cdz/web/"+path+"/");

                }
                else{
                    webView.loadData( tmpurl, "text/html; charset=utf-8", "UTF-8");
                    componentsURL.put( key, tmpurl );
                }
                // Installed on each delivered value, replacing any earlier client on this WebView.
                webView.setWebViewClient( new WebViewClient(){

                    @Override
                    public void onPageFinished(WebView view, String url1) {
                        if( onFinishLoading != null ){
                            onFinishLoading.execute(null);
                        }

                    }
                    // Both error callback forms run the same error event.
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        super.onReceivedError(view, request, error);
                        if( onJavascriptError != null ){
                            onJavascriptError.execute(null);
                        }
                    }
                    @Override
                    public void onReceivedError(WebView view,int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        if( onJavascriptError != null ){
                            onJavascriptError.execute(null);
                        }
                    }
                    @Override
                    public boolean shouldOverrideUrlLoading( WebView view, String url ){


                        // Handle events before location change
                        // mobile app is customized to send json objects from JavaScript
                        if( url.startsWith("{") || url.startsWith("[") ){
                            // JavaScript can send JSON commands as link targets; they run as
                            // Events only when app commands are enabled, and returning true keeps
                            // the WebView from navigating to them either way.
                            if( enableAppCommands ){
                                new Event( url, null, view.getContext() ).execute( null );
                            }
                            return true;
                        }


                        // Open external browser
                        if( url.startsWith("external://" )){
                            CustomApplication.instance.openBrowser( url.substring(11) );
                            return true;
                        }


                        // With a location event, navigation is always taken over here: the
                        // location is recorded first, and the WebView loads the URL only if the
                        // event succeeds and does not ask to prevent navigation.
                        if( onLocationChanged != null  ){
                            String subLocation = url;

                            if( url.startsWith("file:") ){
                                // File URLs are cut by the base length stored for this key, so
                                // with a base ending in web/pages/ a file URL for
                                // web/pages/next.html records next.html.
                                int trimStart = relativeURL.get(key).length();
                                subLocation = url.substring( trimStart );
                            }
                            componentsURL.put( key , subLocation );
                            onLocationChanged.execute(new Event.EventListener() {
                                @Override
                                public void onSuccess() {

                                    if (!onLocationChanged.shouldPreventWebNavigation() ){
                                        webView.loadUrl(url);
                                    }
                                }

                                @Override
                                public void onFailed() { }
                            });


                            return true;
                        }


                        // Returning false lets the WebView load the URL itself.
                        return false;
                    }
                });
            }
        };
        // Values starting "@asset" go through PropertyManager.getKey and all others through
        // PropertyManager.get, both under the "componentweb" tag and reporting to the same
        // listener.
        if( url.startsWith("@asset") ){
            PropertyManager.getKey( url, webView.getContext(), listener,"componentweb");
        }
        else{
            PropertyManager.get( url, webView.getContext(), listener,"componentweb");
        }


        // Enabling app commands also turns on pinch zoom while hiding the on-screen zoom buttons.
        if( enableAppCommands ){
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
        }
    }
    private void loadFromSource(View v){
    }
}
