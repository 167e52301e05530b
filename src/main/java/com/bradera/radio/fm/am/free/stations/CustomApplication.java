/*
 * Process-wide singleton that drives navigation between pages and forwards UI requests to
 * whichever BaseActivity is current. onCreate loads the configuration and brings up analytics,
 * ads, local folders and properties. It also starts an asynchronous remote check that can switch
 * navigation off. A page change runs gotoPage, then preloadPage, then definitelyGotoPage, and each
 * step may first wait on a page event. definitelyGotoPage either loads the page in the current
 * activity or starts a new one. nextPage and the two private flags are state shared between these
 * steps, and every use of currentActivity checks it for null first.
 */
package com.bradera.radio.fm.am.free.stations;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.multidex.MultiDexApplication;

import com.ralrorio.baseproject.app.AnalyticsManager;
import com.ralrorio.baseproject.app.Config;
import com.ralrorio.baseproject.app.Event;
import com.ralrorio.baseproject.app.Page;
import com.ralrorio.baseproject.app.data.PropertyManager;
import com.ralrorio.baseproject.app.monetization.ads.InterstitialManager;
import com.ralrorio.baseproject.gui.activities.BaseActivity;
import com.ralrorio.baseproject.gui.activities.Main_wrapperActivity;
import com.ralrorio.baseproject.util.Util;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class CustomApplication extends MultiDexApplication{
	
	public static final String TAG = "CUSTOM-APPLICATION";
	/**
	 * Set at the start of onCreate, so activities and CodoozerRedLight can reach the application
	 * through it.
	 */
	public static CustomApplication instance;
	/**
	 * Absolute path of the internal files directory, filled by setLocalFolders; onTerminate
	 * deletes its temp subfolder.
	 */
	public String localPath;

	public Page nextPage;
	public BaseActivity currentActivity;
    /**
     * One-shot flag: shouldFinishCurrentSection sets it, and definitelyGotoPage clears it when it
     * finishes the outgoing activity.
     */
    private boolean shouldFinishExitingSection = false;
    /**
     * Starts true so navigation works before, or without, a reply from checkCodoozerPermission;
     * only a successful reply whose data object has active false turns it off.
     */
    private boolean hasRunPermission = true;

    @Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		
		// The configuration must load before anything else. On either config error the message is
		// toasted and the process is killed, so the later steps never run without a config.
		try {
			Config.init(this);
		} catch (Config.NoConfigFoundException e) {
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Config.InvalidConfigException e) {
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			android.os.Process.killProcess(android.os.Process.myPid());
		}

        AnalyticsManager.init(this);

        // Returns at once and the request completes in the background, so the first pages may load
        // before the flag is known.
        checkCodoozerPermission("https://brain.vendor.example");

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        InterstitialManager.init(this);

        // Sets localPath, which onTerminate needs.
        setLocalFolders();
		
		PropertyManager.init();
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		Util.deleteRecursive(new File(localPath+"/temp"));
	}
	
	/**
	 * Runs the current page's onexit event when there is a current activity, fragment, page and
	 * event, then continues to preloadPage whether that event succeeds or fails. If any of these
	 * is missing it goes straight on.
	 */
	public void gotoPage(final Page page){
		if(currentActivity != null && currentActivity.currentFragment != null){
			final Event eventExit = currentActivity.currentFragment.page == null ? null : currentActivity.currentFragment.page.getEvent("onexit", currentActivity, this);
			if(eventExit != null){
				eventExit.execute(new Event.EventListener(){
                    @Override
                    public void onSuccess() {
                        preloadPage(page);
                    }

                    @Override
                    public void onFailed() {
                        preloadPage(page);
                    }
				});
			}else{ preloadPage(page); }
		}else{ preloadPage(page); }
	}

	public void preloadPage(final Page page){
        // When the remote check has turned navigation off, the current activity is closed and
        // CodoozerRedLight is started instead of the requested page.
        if(!hasRunPermission) {
            if(currentActivity != null){
                currentActivity.finish();
            }
            final Intent i = new Intent(this, CodoozerRedLight.class);
            // Starting an activity from the application context rather than from an activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            return;
        }

        // The page's onpreload event can veto the load. On success the page is shown only if the
        // event does not prevent loading, while a failed event still lets it load.
        final Event event = page.getEvent("onpreload", currentActivity, this);
		if(event != null){
			event.execute(new Event.EventListener(){
				@Override
				public void onSuccess() {
					if(!event.shouldPreventPageLoading()){
						definitelyGotoPage(page);
					}
				}
				@Override
				public void onFailed() {
					definitelyGotoPage(page);
				}
			});
		}else{ definitelyGotoPage(page); }
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked"})
	private void definitelyGotoPage(Page page){
		try{
			final String section = page.getSection();
			Class theClass = null;
			if(currentActivity == null){
				theClass = null;
			}else{
				theClass = currentActivity.getClass();
			}
			final Class destinationClass = section.equals("main_wrapper") ? Main_wrapperActivity.class : null;
			// Recorded before either branch, so the page is held even when a new activity has to
			// be started to show it.
			nextPage = page;
			if(theClass != destinationClass){
				// The outgoing activity is finished only when a section finish was requested or
				// its stack size is zero or less; otherwise it stays behind the new one.
				if(currentActivity != null && (shouldFinishExitingSection || currentActivity.getStackSize() <= 0)){
                    shouldFinishExitingSection = false;
					currentActivity.finish();
				}
				final Intent i = new Intent(instance, destinationClass);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("loadPage", true);
				startActivity(i);
			}else{
				currentActivity.loadPage(page);
			}
		}catch(Page.InvalidPageConfigurationException e){
			// A page whose section cannot be read is dropped, with only a log line.
			Log.d(TAG, "Incorrect page format");
		}
	}
	
	public void showModal(JSONObject modal, Event.EventCaller caller){
		if(currentActivity != null) currentActivity.showModal(modal, caller);
	}

	/**
	 * The activity's own goBack is tried first, and the activity is finished only when that
	 * returns false.
	 */
	public void goBack(){
		if(currentActivity != null){
            if(!currentActivity.goBack())
                currentActivity.finish();
        }
	}
	
	public void refresh(String elementId){
		if(currentActivity != null) currentActivity.refresh(elementId);
	}
	
	public void setElementProperty(String property, String value){
		if(property.startsWith("@wrapper") ||
                property.startsWith("@section") ||
                property.startsWith("@element") ) {
            if (currentActivity != null) currentActivity.setElementProperty(property, value);
        }else if(property.startsWith("@app")){

        }
	}

	public Object getElementProperty(String property){
		if(property == null){
			return null;
		}
		if(property.startsWith("@section") || property.startsWith("@element")){
			if(currentActivity != null) return currentActivity.getElementProperty(property);
		}
		return null;
	}

	public void getAppProperty(final String property, final PropertyManager.PropertyListener listener, final String key){
		final String[] elements = property.split("\\.");
        switch(elements[1]){
            case "version":
                try {
                    listener.onPropertyReady(key, getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case "timestamp":
                listener.onPropertyReady(key, System.currentTimeMillis());
                break;
            case "time":
                // The third part is the date pattern, e.g. @app.time.yyyyMMdd. Because the split
                // is on dots, a pattern cannot contain one.
                listener.onPropertyReady(key, new SimpleDateFormat(elements[2], Locale.getDefault()).format(new Date()));
                break;
            case "lang":
                if(elements.length > 2){
                    if(elements[2].equals("iso3")){
                        listener.onPropertyReady(key, PropertyManager.instance.processModifiers(Locale.getDefault().getISO3Language(), elements, 3));
                    }else if(elements[2].equals("region")){
                        listener.onPropertyReady(key, PropertyManager.instance.processModifiers(Locale.getDefault().getCountry(), elements, 3));
                    }else if(elements[2].equals("iso")){
                        listener.onPropertyReady(key, PropertyManager.instance.processModifiers(Locale.getDefault().getLanguage().split("_")[0], elements, 3));
                    }else {
                        listener.onPropertyReady(key, PropertyManager.instance.processModifiers(Locale.getDefault().getDisplayLanguage(), elements, 3));
                    }
                }else{
                    listener.onPropertyReady(key, PropertyManager.instance.processModifiers(Locale.getDefault().getDisplayLanguage(), elements, 3));
                }
                break;
            case "os":
                if(elements.length > 2 && elements[2].equals("version")){
                    listener.onPropertyReady(key, PropertyManager.instance.processModifiers(Build.VERSION.SDK_INT, elements, 3));
                }else {
                    listener.onPropertyReady(key, PropertyManager.instance.processModifiers("android", elements, 3));
                }
                break;
            case "admob_device_id": {
                final String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                // MD5 of the ANDROID_ID as 32 upper-case hex characters.
                final String deviceId = Util.md5(android_id).toUpperCase();
                listener.onPropertyReady(key, deviceId);
                break;
            }
        }
	}
	
	public void shouldFinishCurrentSection(){
        shouldFinishExitingSection = true;
    }

    /**
     * The address first goes through PropertyManager.get, and the text of the resolved value is
     * opened with ACTION_VIEW. A null url does nothing, and any exception while starting the
     * viewer is swallowed.
     */
    public void openBrowser(String url){
        if(url != null){
            PropertyManager.get(url, this, new PropertyManager.PropertyListener() {
                @Override
                public void onPropertyReady(String property, Object result) {
                    try{
                        final Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.setData(Uri.parse(result.toString()));
                        startActivity(i);
                    }catch(Exception e){

                    }
                }
            }, "browser");
        }
    }

	private void setLocalFolders(){
        // Creates cache, data and temp one level under the internal files directory and keeps any
        // that already exist.
        localPath = getFilesDir().getAbsolutePath();
        final File cacheFile = new File(localPath+"/cache");
        if(!cacheFile.exists()) cacheFile.mkdir();
        final File dataFile = new File(localPath+"/data");
        if(!dataFile.exists()) dataFile.mkdir();
        final File tempFile = new File(localPath+"/temp");
        if(!tempFile.exists()) tempFile.mkdir();
    }

	/**
	 * Fetches the address asynchronously with OkHttp, whose enqueue callback runs on a background
	 * thread. Network failure, a non-success status or unreadable JSON all leave hasRunPermission
	 * unchanged.
	 */
	public void checkCodoozerPermission(final String permissionUrl){
        final OkHttpClient httpClient = new OkHttpClient();
        final Request httpGetRequest = new Request.Builder()
                .url(permissionUrl)
                .build();
        final Call httpCall = httpClient.newCall(httpGetRequest);
        httpCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {}
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        final JSONObject root = new JSONObject(response.body().string());
                        final JSONObject data = root.optJSONObject("data");
                        if (data != null) {
                            // A missing active key defaults to true, so only an explicit false
                            // disables navigation.
                            hasRunPermission = data.optBoolean("active", true);
                        }
                    } catch (Exception e) {}
                }
            }
        });
    }
	
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}
