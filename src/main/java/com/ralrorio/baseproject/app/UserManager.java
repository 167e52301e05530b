package com.ralrorio.baseproject.app;

import android.content.Context;

import com.ralrorio.baseproject.app.data.PropertyManager;

import org.json.JSONObject;

/**
 * Stand-in for the sign-in service, which this project does not hold: signing up or logging in keeps the
 * function's "user" in the cookie @cookie.user, and logging out deletes it.
 */
public class UserManager {

    public static final String USER = "@cookie.user";

    public static void signup(JSONObject function, Context context) {
        login(function, context);
    }

    public static void login(JSONObject function, Context context) {
        PropertyManager.get(function.opt("user"), context, new PropertyManager.PropertyListener() {
            @Override
            public void onPropertyReady(String key, Object value) {
                PropertyManager.set(USER, value);
            }
        }, "user");
    }

    public static void logout(JSONObject function) {
        PropertyManager.delete(USER, null);
    }
}
