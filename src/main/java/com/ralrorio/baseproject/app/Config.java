/*
 * Reads config.json from the app's assets into one static JSONObject, and then answers dotted-path
 * lookups into it. init must run first; until it succeeds, every lookup gives null. A read failure
 * ends in NoConfigFoundException and a parse failure in InvalidConfigException, and neither keeps
 * the cause.
 */
package com.ralrorio.baseproject.app;

import android.content.Context;

import com.ralrorio.baseproject.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;

/**
 * The app's configuration, read once from the asset config.json.
 */
public class Config {

    public static final String FILE = "config.json";

    private static JSONObject config;

    public static void init(Context context) throws NoConfigFoundException, InvalidConfigException {
        final byte[] contents;
        try {
            InputStream stream = context.getAssets().open(FILE);
            contents = Util.readFile(stream);
        } catch (Exception e) {
            // Any failure to open or read the asset is reported as a missing file.
            throw new NoConfigFoundException();
        }
        try {
            // If parsing fails, the JSONObject already held stays as it was.
            config = new JSONObject(new String(contents, "UTF-8"));
        } catch (Exception e) {
            throw new InvalidConfigException();
        }
    }

    /**
     * Returns what stands at a dotted path (object keys and array indices), or null.
     */
    public static Object getObject(String path) {
        Object object = config;
        // For example, "ads.items.0.unit" takes key ads, then key items, then element 0 of that
        // array, then key unit.
        for (String key : path.split("\\.")) {
            if (object instanceof JSONObject) {
                object = ((JSONObject) object).opt(key);
            } else if (object instanceof JSONArray && Util.isInteger(key)) {
                object = ((JSONArray) object).opt(Integer.parseInt(key));
            } else {
                // This happens when a step reaches a plain value or null, or when an array step is
                // not an integer.
                return null;
            }
        }
        return object;
    }

    public static String getString(String path) {
        Object object = getObject(path);
        // Non-text values come back as their JSON text, so the number 3 gives "3".
        return object == null ? null : object.toString();
    }

    public static class NoConfigFoundException extends Exception {
        public NoConfigFoundException() {
            super("The configuration file " + FILE + " was not found");
        }
    }

    public static class InvalidConfigException extends Exception {
        public InvalidConfigException() {
            super("The configuration file " + FILE + " has an invalid format");
        }
    }
}
