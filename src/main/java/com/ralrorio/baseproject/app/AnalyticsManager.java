package com.ralrorio.baseproject.app;

import android.content.Context;
import android.util.Log;

import com.ralrorio.baseproject.app.data.PropertyManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Stand-in for the analytics service, which this project does not hold: a tracked event is written to the
 * log, its name and then its parameters, each resolved through PropertyManager.
 */
public class AnalyticsManager {

    public static final String TAG = "ANALYTICS";

    private static Context context;

    public static void init(Context context) {
        AnalyticsManager.context = context;
    }

    public static void track(JSONObject function) {
        if (context == null) return;

        final JSONObject event = new JSONObject();
        Iterator<String> keys = function.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.equals("function")) continue;

            PropertyManager.get(function.opt(key), context, new PropertyManager.PropertyListener() {
                @Override
                public void onPropertyReady(String key, Object value) {
                    try {
                        event.put(key, value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, key);
        }
        Log.i(TAG, event.remove("event") + " " + event);
    }
}
