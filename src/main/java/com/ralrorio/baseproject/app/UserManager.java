/*
 * Signs users up, in and out from function objects. The "user" and "password" entries are first
 * resolved through PropertyManager. Accounts live in the private preferences file "accounts",
 * keyed by user name with the password as value. Being signed in means the USER property holds the
 * name.
 */
package com.ralrorio.baseproject.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrorio.baseproject.app.data.PropertyManager;

import org.json.JSONObject;

/**
 * Stand-in for the sign-in service, which this project does not hold: accounts (user and password) are
 * recorded on the device, and the signed-in user is the cookie @cookie.user, absent when signed out.
 */
public class UserManager {

    public static final String USER = "@cookie.user";

    public static void signup(JSONObject function, Context context) {
        String user = resolve(function.opt("user"), context);
        String password = resolve(function.opt("password"), context);
        // Signup does nothing unless both values resolve to something non-null.
        if (user == null || password == null) return;

        // Signing up with a name that already exists replaces its password, and the new user is
        // signed in at once.
        accounts(context).edit().putString(user, password).apply();
        PropertyManager.set(USER, user);
    }

    public static void login(JSONObject function, Context context) {
        String user = resolve(function.opt("user"), context);
        String password = resolve(function.opt("password"), context);

        // A wrong password or an unknown user leaves USER unchanged, so whoever was signed in
        // stays signed in.
        if (user != null && password != null && password.equals(accounts(context).getString(user, null))) {
            PropertyManager.set(USER, user);
        }
    }

    public static void logout(JSONObject function) {
        PropertyManager.delete(USER, null);
    }

    private static SharedPreferences accounts(Context context) {
        return context.getSharedPreferences("accounts", Context.MODE_PRIVATE);
    }

    private static String resolve(Object value, Context context) {
        // A one-slot array lets the anonymous listener pass its result out.
        final String[] resolved = new String[1];
        PropertyManager.get(value, context, new PropertyManager.PropertyListener() {
            @Override
            public void onPropertyReady(String key, Object value) {
                if (value != null) resolved[0] = value.toString();
            }
        }, null);
        // This is only what the listener set before get returned; otherwise it is null.
        return resolved[0];
    }
}
