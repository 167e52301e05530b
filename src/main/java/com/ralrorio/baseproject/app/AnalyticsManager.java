package com.ralrorio.baseproject.app;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the analytics service, which this project does not hold: a tracked event is written to the log.
 */
public class AnalyticsManager {

    public static final String TAG = "ANALYTICS";

    private static Context context;

    public static void init(Context context) {
        AnalyticsManager.context = context;
    }

    public static void track(JSONObject function) {
        if (context != null) {
            Log.i(TAG, function.optString("event"));
        }
    }
}
