/*
 * Wraps one page's JSON configuration and answers questions about it: its name, icon drawable,
 * fragment, section, events and history flag. getPage loads the configuration from
 * "views/<id>.json". The path lookups walk dot-separated keys through the JSON and write an
 * "object_key" entry holding the path into the objects they reach, so they change the shared data
 * tree. The fragment is built by reflection on the first request, given a back-reference to this
 * page and cached. Many accessors catch exceptions, print them and return null or 0 instead of
 * throwing; getSection throws instead.
 */
package com.ralrorio.baseproject.app;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.ralrorio.baseproject.gui.fragments.BaseFragment;
import com.ralrorio.baseproject.util.SerializableJSONObject;
import com.ralrorio.baseproject.util.Util;
import com.bradera.radio.fm.am.free.stations.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class Page {

    /**
     * Parsed page configuration; the path lookups below write "object_key" entries into it, so it
     * changes as they run.
     */
    SerializableJSONObject data;

    /**
     * Fragment cached by getFragment; null until the first successful reflective creation.
     */
    @SuppressWarnings("unused")
    BaseFragment fragment;

    @SuppressWarnings("WeakerAccess")
    public Page(SerializableJSONObject data) {
        this.data = data;
    }

    /**
     * Returns the "id" value, or null when the key is missing.
     */
    public String getName() {
        try {
            return data.getString("id");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getIconID() {
        Integer icon_id = null;
        try {
            // Strips the extension, so "my icon.png" becomes "my icon"; a name with no dot makes
            // lastIndexOf return -1, substring throws, and the method returns 0.
            String iconName = data.getString("icon").substring(0, data.getString("icon").lastIndexOf("."));
            // Spaces become hyphens, then every character outside letters, digits and underscore
            // is dropped, hyphens included, so "my icon" ends as "myicon".
            String resourceID = iconName.replace(' ', '-').replaceAll("[^A-Za-z0-9_]", "");

            // Android resource names can't start with a digit, so "1 star" becomes "1star" and
            // then "res_1star"; an empty name throws at charAt and the method returns 0.
            if (resourceID.charAt(0) >= '0' && resourceID.charAt(0) <= '9') {
                resourceID = "res_" + resourceID;
            }

            // Sanitized names get a hash of the original name appended to stay unique
            icon_id = Util.getResId (!resourceID.equals(iconName) ? resourceID + "_" + Util.md5(iconName) : resourceID, R.drawable.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 0 is returned when any step above threw.
        return icon_id == null ? 0 : icon_id;
    }

    /**
     * "player" becomes "Player"; an empty id throws in substring and gives null.
     */
    public String getCamelizedName() {
        try {
            String id = data.getString("id");
            return id.substring(0, 1).toUpperCase() + id.substring(1);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only a successful reflective load is cached; the fallback BaseFragment is not stored, so the
     * next call tries again.
     */
    public Fragment getFragment () {
		// already loaded
		if (this.fragment != null) {
			return this.fragment;
		}

		try {
            String id = data.getString("id");
            // An id of "player" maps to class PlayerFragment in the gui.fragments package, which
            // needs a public no-argument constructor.
            String className = "" + id.charAt(0);
            className = className.toUpperCase() + id.substring(1) + "Fragment";
			fragment = (BaseFragment) Class.forName ("com.ralrorio.baseproject.gui.fragments." + className).getConstructor().newInstance ();
			// Links the fragment back to this page before it is cached and returned.
			fragment.setPage (this);
			return fragment;
        } catch (Exception e) {
            e.printStackTrace ();
            return new BaseFragment ();
        } 
	}
    


    /**
     * Returns null when Util.openJSON yields null for "views/<pageID>.json".
     */
    public static Page getPage(String pageID, Context context) {
        SerializableJSONObject data = Util.openJSON(context, "views/" + pageID + ".json");

        if (data != null) {
            return new Page(data);
        } else {
            return null;
        }
    }


    /**
     * Follows a dot path through nested objects only, so "home.header" reads data.home.header,
     * then stamps the result with "object_key" = "home.header"; every segment has to name an
     * object.
     */
    public JSONObject getJSONObject(String dataObject) {
        String[] split = dataObject.split("\\.");
        ArrayList<String> split_array = new ArrayList<>(Arrays.asList(split));
        JSONObject object =  data.optJSONObject(split_array.get(0));
        while (split_array.size()>1) {
            split_array.remove(0);
            object = object.optJSONObject(split_array.get(0));
        }
        try {
            object.put("object_key", dataObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * For "stations.list" where list is an array, the walk reaches the array, stamps element i
     * with "stations.list.i" and returns the array's text. For "stations.list.2.info", the segment
     * after the array picks element 2 and the info object is stamped with "stations.list.2.info".
     * Any exception on the way gives null.
     */
    public String getObjectAsString(String dataObject) {
        String[] split = dataObject.split("\\.");
        ArrayList<String> split_array = new ArrayList<>(Arrays.asList(split));

        // First level is a JSONArray or JSONObject
        Object object =  data.optJSONArray(split_array.get(0));
        // A top-level key is tried as an array first, then as an object.
        if (object == null) object = data.optJSONObject(split_array.get(0));

        try {
            String prefix = split_array.get(0);
            // With a single-segment path the loop doesn't run, so nothing receives an
            // "object_key".
            while (split_array.size()>1) {
                split_array.remove(0);
                prefix += "."+split_array.get(0);
                object = ((JSONObject) object).get(split_array.get(0));

                if (object instanceof JSONArray) {
                    split_array.remove(0);

                    if (split_array.size() == 0) {
                        // Stamps elements from last to first; each element has to be an object, or
                        // getJSONObject throws and the result is null.
                        int i = ((JSONArray) object).length() - 1;
                        while (i>=0) {
                            ((JSONArray) object).getJSONObject(i).put("object_key", prefix + "." + i);
                            i--;
                        }
                    } else{  // Act as a JSONObject
                        // A numeric segment after an array selects that element by index, and the
                        // walk goes on from that object.
                        object = ((JSONArray) object).getJSONObject(Integer.parseInt(split_array.get(0)));
                        prefix += "." + split_array.get(0);
                    }
                } else {
                    ((JSONObject) object).put("object_key", prefix);
                }
            }

            // object is null here only for a single-segment path whose key holds neither an array
            // nor an object.
            if (object != null) {
                return object.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same walk and stamping as getObjectAsString, but returns the live JSONArray or JSONObject,
     * so changes to it reach the page data.
     */
    public Object getObject(String dataObject) {
        String[] split = dataObject.split("\\.");
        ArrayList<String> split_array = new ArrayList<>(Arrays.asList(split));

        // First level is a JSONArray or JSONObject
        Object object =  data.optJSONArray(split_array.get(0));
        if (object == null) object = data.optJSONObject(split_array.get(0));

        try {
            String prefix = split_array.get(0);
            while (split_array.size()>1) {
                split_array.remove(0);
                prefix += "."+split_array.get(0);
                object = ((JSONObject) object).get(split_array.get(0));

                if (object instanceof JSONArray) {
                    split_array.remove(0);

                    if (split_array.size() == 0) {
                        int i = ((JSONArray) object).length() - 1;
                        while (i>=0) {
                            ((JSONArray) object).getJSONObject(i).put("object_key", prefix + "." + i);
                            i--;
                        }
                    } else{  // Act as a JSONObject
                        object = ((JSONArray) object).getJSONObject(Integer.parseInt(split_array.get(0)));
                        prefix += "." + split_array.get(0);
                    }
                } else {
                    ((JSONObject) object).put("object_key", prefix);
                }
            }

            if (object != null) return object;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds an Event from the value under events.<eventName>, whatever its JSON type; null when
     * either key is absent or construction throws.
     */
    public Event getEvent(String eventName, Event.EventCaller caller, Context context) {
        try {
            if (data.has("events") && data.getJSONObject("events").has(eventName)) {
                JSONObject jsonData = data.getJSONObject("events");
                return new Event(jsonData.get (eventName), caller, context);
            }
        } catch (Exception e) {
            e.printStackTrace ();
        }

        return null;
    }

    /**
     * Pages stay in history unless "history" is explicitly false.
     */
    public boolean keepInHistory() {
        return data.optBoolean("history", true);
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private boolean shouldAbortLoading(String dest_url) {
        if (dest_url == null) return false;

        if (dest_url.equals("goto")) {
            return true;
        } else if (dest_url.equals("back")) {
            return true;
        } else if (dest_url.equals("finish")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike most accessors, reports a missing "wrapper" key by throwing.
     */
    public String getSection() throws InvalidPageConfigurationException {
        try {
            return data.getString("wrapper");
        } catch (Exception e) {
            throw new InvalidPageConfigurationException();
        }
    }


    /**
     * Declared as a non-static inner class, so each instance is created from within a Page.
     */
    public class InvalidPageConfigurationException extends Exception {
        @Override
        public String getMessage() {
            return "The configuration file has an invalid format";
        }
    }
}
