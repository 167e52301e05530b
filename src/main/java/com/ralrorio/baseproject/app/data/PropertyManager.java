package com.ralrorio.baseproject.app.data;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralrorio.baseproject.app.Event;
import com.ralrorio.baseproject.util.ObjectUtil;
import com.ralrorio.baseproject.util.Util;
import com.bradera.radio.fm.am.free.stations.CustomApplication;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Manager used to store and retrieve properties. This is a singleton.
 *
 * Use init() to initialize this class.
 */
public class PropertyManager {

    // local properties are storied in a json
    JSONObject properties = new JSONObject();

    // cookies are stored in the device
    JSONObject cookies;

    // this object is responsible of notify elements about property changes
    HashMap<String, ListenerRegistration> listeners = new HashMap<>();

    // this object stores functions that needs to be executed when a change in a property occurs
    HashMap<String, ReferenceListenerFunction> listenerFunctions = new HashMap<>();

    // unique instance of this singleton
    public static PropertyManager instance;

    private PropertyManager() {

        // CustomApplication.instance with its localPath must exist before init(). A cookie file
        // that cannot be parsed leaves the cookies empty.
        String cookiesSt = Util.loadFromDisk(CustomApplication.instance.localPath+"/cache/cookies.json");

        // if no cookie loaded we create it as an empty json
        try {
            cookies = new JSONObject(cookiesSt);
        } catch(Exception e) {
            cookies = new JSONObject();
        }
    }

    /**
     * Saves the json object of the cookies as a local on file.
     */
    private void saveCookies() {
            Util.saveToDisk(CustomApplication.instance.localPath + "/cache/cookies.json", PropertyManager.instance.cookies.toString());
    }


    /**
     * Initializes the singleton
     */
    public static void init() {

        // Calling init again replaces the instance. That drops in-memory properties and all
        // listeners and reloads cookies from disk.
        instance = new PropertyManager();
    }


    /**
     * Returns the value of the specified property
     * @param propertyName
     * @return
     */
    public static Object get(String propertyName) {
        if (instance != null) try {
            // Both "@cookie" and "@property" go to getProperty, which picks the store from the
            // first segment.
            if (propertyName.startsWith("@cookie")) {
                return instance.getProperty(propertyName);
            } else if (propertyName.startsWith("@property")) {
                return instance.getProperty(propertyName);
            } else if (propertyName.startsWith("@element")) {
                return CustomApplication.instance.getElementProperty(propertyName);
            } else if (propertyName.startsWith("@app")) {
                return CustomApplication.instance.getElementProperty(propertyName);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        // When there is no instance, no prefix matches or the lookup throws, the name itself is
        // returned, so callers cannot tell a literal from an unresolved property.
        return propertyName;
    }

    /**
     * this listener should be notified when the whole original value is obtained
     */
    public interface PropertyListener {
        public void onPropertyReady(String key, Object value);
    }

    /**
     * Returns the key replacing the properties surrounded by (<property_name>). Periods are supported
     *
     * @param key           original key
     * @param context       object to use to parse variables and sections (@ prefix)
     * @param listener      the listener instance contains the function that must be called when the full parsed key is obtained
     * @param listenerKey   the key that must be sent to the listener onPropertyReady method
     */
    public static void getKey(Object key, Context context, PropertyListener listener, String listenerKey) {
        replace(true, key, context, listener, listenerKey);
    }

    /**
     * Returns the value replacing the properties surrounded by (<property_name>). Periods are supported
     *
     * This function is mostly used to get the value of the key of a whole parsed string, or to get the
     * value of a key that is composed by other keys.
     *
     * @param key           original value
     * @param context       object to use to parse variables and sections (@ prefix)
     * @param listener      the listener instance contains the function that must be called when the full parsed value is obtained
     * @param listenerKey   the key that must be sent to the listener onPropertyReady method
     */
    public static void get(Object key, Context context, PropertyListener listener, String listenerKey) {
        replace(false, key, context, listener, listenerKey);
    }

    /**
     * This function decides if the value or the key should be obtained
     *
     * @param isKey         true if key should be obtained, false if value
     */
    public static void replace(final boolean isKey, Object key, final Context context, final PropertyListener listener, final String listenerKey) {
        // Without an instance or a listener nothing is resolved and no callback ever fires.
        if (instance == null) return;
        if (listener == null) return;

        // Non-string keys, null included, are returned as they are, without parsing.
        if (key instanceof String == false || key == null) {
            listener.onPropertyReady(listenerKey, key);
            return;
        }

        String keyS = (String)key;

        // splits the string of the key in fragments that must be replaced
        ArrayList<Replacement> splits = new ArrayList<>();
        int keyLength = keyS.length();

        // A negative start index is treated as 0. Each "(@" starts a scan that counts nested
        // parentheses up to its matching ")". The fragment kept runs from the '@' to just before
        // that ")", so "(@property.a(@cookie.b))" yields "@property.a(@cookie.b)" and "@cookie.b".
        // An "(@" with no matching ")" yields no fragment and stays as literal text.
        int index = keyS.indexOf("(@",-1);
        while(index >= 0) {
            boolean closed = false;
            int countBrackets = 1;

            int p = index + 2;
            int indexEnd = index + 2;
            String varName = null;

            while(indexEnd >= 0 && p < keyLength && !closed) {
                char ch = keyS.charAt(p);
                if (ch == '(') {
                    countBrackets++;
                } else if (ch == ')') {
                    countBrackets--;
                    if (countBrackets == 0) {
                        // the variable name goes from the '@' up to the matching close parenthesis
                        varName = keyS.substring(indexEnd-1, p);

                        // A variable that appears more than once is resolved only once.
                        boolean found = false;
                        for(int i=splits.size()-1;i>=0;i--) {
                            if (splits.get(i).key.equals(varName)) {
                                found = true;
                                break;
                            }
                        }

                        if (found == false) {
                            splits.add(new Replacement(varName));

                        }
                        closed = true;
                    }
                }

                p++;
            }

            // nested variables are searched too, starting right after the current "(@"
            index = keyS.indexOf("(@",indexEnd);
        }

        // adds the full original name to check if it's gettable as it is

        splits.add(new Replacement(keyS));

        // Fragments are ordered by their length field, smallest first. Index 0 is always the next
        // fragment to resolve, and both the handler and the listener below rely on that.
        if (splits.size() > 1) {
            Collections.sort(splits, new Comparator<Replacement>() {
                @Override
                public int compare(Replacement replacement, Replacement t1) {
                    return replacement.length - t1.length;
                }
            });
        }

        // dispatchMessage runs handleMessage at once on the calling thread and queues nothing on
        // the main looper. Resolution is therefore synchronous unless a resolver such as
        // getAppProperty answers later, and each resolved fragment recurses one level deeper.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);

                // the shortest remaining fragment is resolved first
                String variableName = splits.get(0).key;

                // In key mode the last remaining string is returned as text and not looked up.
                // getKey("@property.(@cookie.k)") with cookie k = "x" gives "@property.x", the
                // name of a property rather than its value.
                if (splits.size()==1 && isKey) {
                    listener.onPropertyReady(listenerKey,variableName);
                    return;
                }

                final PropertyListener myListener = (PropertyListener)message.obj;

                // resolves the variable depending on its prefix
                if (variableName.startsWith("@cookie")) {
                    myListener.onPropertyReady(variableName, instance.getProperty(variableName));
                } else  if (variableName.startsWith("@property")) {
                    myListener.onPropertyReady(variableName, instance.getProperty(variableName));
                } else if (variableName.startsWith("@app")) {
                    CustomApplication.instance.getAppProperty(variableName, myListener, variableName);
                } else if (variableName.startsWith("@element")) {
                    myListener.onPropertyReady(variableName, CustomApplication.instance.getElementProperty(variableName));
                } else if (variableName.startsWith("@assets")) {
                    myListener.onPropertyReady(variableName, Util.loadFromAssets(variableName, context));
                } else {
                    // A remaining string with none of the known prefixes goes to the caller
                    // through ObjectUtil.fixObjectType, and that ends the resolution.
                    listener.onPropertyReady(listenerKey, ObjectUtil.fixObjectType(variableName));
                }
            }
        };

        PropertyListener myListener = new PropertyListener() {
            @Override
            public void onPropertyReady(String key, Object value) {

                int splitsSize = splits.size();
                // Only the full key is left, so this value is the final answer. Non-string values
                // are passed through untouched instead of being spliced into text.
                if (splitsSize == 1) {

                    if ((value instanceof String) == false) {
                        listener.onPropertyReady(listenerKey, value);
                    } else {
                        // 1 item is remaining, this must be the original complete string
                        Replacement replacement = splits.get(0);

                        if (replacement.key.startsWith("(") && replacement.key.endsWith(")")) {
                            replacement.replace("("+key+")", value.toString());
                        } else {
                            replacement.replace(key, value.toString());
                        }

                        listener.onPropertyReady(listenerKey, replacement.key);
                    }
                } else {

                    // if value is null the key itself is used as value
                    if (value == null) value = key;

                    // for each item except the first one put a parenthesis around the key and replace it
                    for(int i=splitsSize-1;i>0;i--) {
                        // The resolved value replaces the parenthesized form in every longer
                        // fragment still pending. With "Hi (@property.name)!" and name "Ann",
                        // "@property.name" resolves to "Ann" and the full key becomes "Hi Ann!".
                        // That fragment is then dropped, and the next round hands "Hi Ann!" back.
                        splits.get(i).replace("("+key+")", value.toString());
                    }

                    // removes first item and looks again with the returned value
                    splits.remove(0);
                    // Resolves the next shortest fragment, with the texts already substituted.
                    Message m = new Message();
                    m.obj = this;
                    handler.dispatchMessage(m);
                }
            }
        };

        Message m = new Message();
        m.obj = myListener;
        handler.dispatchMessage(m);
    }

    /**
     * This is the unique method useful to store any kind of property in the application, it checks
     * if the property if belong to a cookie, to a section or to a property so that it will store
     * the value in the correspondent object
     *
     * @param variable The name of the property (it should start with a symbol like @ or (@ or ((@ or they can starts without symbol)
     * @param value
     * @param eventCaller
     * @param context
     */
    public static void set(final String variable, final Object value, final Event.EventCaller eventCaller, final Context context) {
        if (variable == null) return;

        // if it's just a property without subprops
        if (variable.startsWith("@") == false) {
            ListenerRegistration lr = instance.listeners.get(variable);
            if (lr != null) lr.notify(null);
            return;
        }

        // An '@' value other than "@element" is resolved first and stored from the callback,
        // possibly later. "@element" values are read from the calling element.
        if (value != null && value instanceof String) {
            String val = ((String)value);
            if (val.startsWith("@")) {
                if (!val.startsWith("@element")) {
                    get(val, context, new PropertyListener() {
                        @Override
                        public void onPropertyReady(String key, Object value) {
                            set(variable, value, eventCaller);
                        }
                    }, "value");

                    // the value is obtained asynchronously, the listener above stores it
                    return;
                } else {
                    set(variable, eventCaller.getElementProperty(val), eventCaller);
                    return;
                }
            }
        }

        set(variable, value, eventCaller);
    }

    private static void set(final String variable, final Object value, final Event.EventCaller eventCaller) {
        if (variable == null) return;

        // notifies listeners of this variable
        ListenerRegistration lr = instance.listeners.get(variable);

        // if this value is a view property
        if (variable.startsWith("@element")) {
            // substring(9) drops "@element." and passes the rest to the calling element.
            eventCaller.setElementProperty(variable.substring(9), value==null?null:value.toString());

            // notifies listeners of this object about the new value
            if (lr != null) lr.notify(value);
        } else {
            // if this value is a global property
            if (variable.startsWith("@wrapper") || variable.startsWith("@section")) {
                // "@wrapper" and "@section" names are passed whole to the application.
                CustomApplication.instance.setElementProperty(variable, value==null?null:value.toString());

                // notifies listeners of this object about the new value
                if (lr != null) lr.notify(value);
            } else {
                // otherwise we look for value and save it
                set(variable, value);
            }
        }
    }

    /**
     * Deletes a property (cookie or local property)
     *
     * @param variable The name of the property
     * @param eventCaller used to obtain dynamic properties of the view that called the action
     */
    public static void delete(String variable, final Event.EventCaller eventCaller) {
        if (variable == null) return;

        PropertyListener listener = new PropertyListener() {
            @Override
            public void onPropertyReady(String key, Object what) {
                if (what == null) return;

                String sWhat = what.toString();
                if (sWhat.startsWith("@cookie")) {
                    instance.cookies.remove(sWhat.substring(8));
                    instance.saveCookies();
                } else if (sWhat.startsWith("@property")) {
                    instance.properties.remove(sWhat.substring(10));
                }
            }
        };

        // The variable is resolved in key mode, so "(@...)" parts pick which entry is removed.
        // Deleting a cookie rewrites the cookie file, while deleting a property touches memory
        // only.
        getKey(variable, CustomApplication.instance.getApplicationContext(), listener,"what");
    }


    /**
     * The result puts value first, as value + what. Numbers are summed only when what is an
     * Integer, Long or Double and value is a number, and the sum is always a Double: what 2 and
     * value 3 give 5.0. Everything else is concatenated, so value "ab" and what "c" give "abc". A
     * null value returns what unchanged.
     */
    public static Object calculateAdd(Object what, Object value) {
        Object sum;
        if (value == null) return what;
        if (what instanceof String || what instanceof Boolean) {
            sum = value.toString() + what.toString();
        } else if (what instanceof Integer || what instanceof Long || what instanceof Double) {
            if (value instanceof String || value instanceof Boolean) {
                sum = value.toString() + what.toString();
            } else {
                sum = ((Number)what).doubleValue() + ((Number)value).doubleValue();
            }
        } else {
            sum = value.toString() + what.toString();
        }

        return sum;
    }

    /**
     * Adds a value to the referenced key
     *
     * @param what This is the value to add
     * @param entryKey This is the original value that will be added to what
     * @param to This is the key, it will be resolved to search the correspondent property name and then it will get the value of that value replacing keys with strings
     */
    public static void add(Object what, final String entryKey, final String to) {

        // if what is an expression
        try {
            if (what != null && what instanceof String) {
                if (((String)what).startsWith("@")) {
                    what = get((String)what);
                }
            }

            if (to == null) return;
            final Object what2 = what;

            PropertyListener listener = new PropertyListener() {
                @Override
                public void onPropertyReady(String key, Object keyObject) {
                    final String keyToAdd = keyObject.toString();
                    PropertyListener myListener = new PropertyListener() {

                        @Override
                        public void onPropertyReady(String key, Object value) {

                            try {
                                Object sum;
                                // sum starts from the value currently stored, so adding 2 to a
                                // stored 3 stores 5.0, and adding "c" to "ab" stores "abc".
                                if (keyToAdd.startsWith("@cookie")) {
                                    sum = PropertyManager.get(keyToAdd);

                                    sum = calculateAdd(what2, sum);

                                    // Cookies are written to disk after every change; properties
                                    // live in memory only.
                                    instance.cookies.put(keyToAdd.substring(8), sum);
                                    instance.saveCookies();

                                    // notifies listeners
                                    ListenerRegistration lr = instance.listeners.get(keyToAdd);
                                    if (lr != null) lr.notify(sum);
                                } else if (keyToAdd.startsWith("@property")) {
                                    sum = PropertyManager.get(keyToAdd);

                                    sum = calculateAdd(what2, sum);
                                    instance.properties.put(keyToAdd.substring(10), sum);

                                    // notifies listeners
                                    ListenerRegistration lr = instance.listeners.get(keyToAdd);
                                    if (lr != null) lr.notify(sum);
                                }

                            } catch(Exception e) {
                                e.printStackTrace();
                            }

                        }
                    };

                    get(entryKey,CustomApplication.instance.getApplicationContext(),myListener,"entryKey");

                }
            };

            getKey(to,CustomApplication.instance.getApplicationContext(),listener,"to");

        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the property
     *
     * @param variable The name of the property
     * @param value The value of the property (string, number, json...)
     */
    public static void set(final String variable, Object value) {

        // if it's a property without subprops
        try {
            ListenerRegistration lr = instance.listeners.get(variable);
            // Names without '@' store nothing; their listeners are only notified with null.
            if (variable.startsWith("@") == false) {
                if (lr != null) lr.notify(null);
                return;
            }

            // if value is an expression
            if (value != null && value instanceof String) {
                // An '@' value is resolved synchronously through get(String), which hands back the
                // text itself when it cannot resolve it.
                if (((String)value).startsWith("@")) {
                    value = get((String)value);
                }
            }

            if (variable == null) return;

            if (variable.startsWith("@cookie")) {
                // "@cookie" with nothing after it (7 characters) replaces all cookies with an
                // empty object. "@cookie.x" stores under x; the 8 characters dropped are "@cookie"
                // plus the period.
                if (variable.length() == 7) {
                    instance.cookies = new JSONObject();
                    instance.saveCookies();
                } else {
                    instance.cookies.put(variable.substring(8), value);
                    instance.saveCookies();
                }

                // notifies listeners
                if (lr != null) lr.notify(value);
            } else if (variable.startsWith("@property")) {
                // The same rule applies to "@property" (9 characters), which clears every local
                // property.
                if (variable.length() == 9) {
                    instance.properties = new JSONObject();
                } else instance.properties.put(variable.substring(10), value);

                // notifies listeners
                if (lr != null) lr.notify(value);
            } else if (variable.startsWith("@clipboard.text")) {
                ClipboardManager clipboard = (ClipboardManager) CustomApplication.instance.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("txt", value.toString());
                clipboard.setPrimaryClip(clip);

                // notifies listeners
                if (lr != null) lr.notify(value);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void set(final String variable, long value) {
        set(variable, Long.valueOf(value));
    }

    public static void set(final String variable, boolean value) {
        set(variable, Boolean.valueOf(value));
    }

    public interface ConditionListener {
        public void onConditionResult(boolean result);
    }

    public static void checkCondition(final JSONObject condition, Context context, final ConditionListener conditionListener) {
        if (instance == null) return;

        try {
            PropertyListener listener = new PropertyListener() {
                Object what;

                Object operand;
                boolean whatInitialized = false;
                boolean operandInitialized = false;

                @Override
                public void onPropertyReady(String key, Object value) {
                    boolean calculate;

                    // The callback arrives once for "what" and once for the operand, in either
                    // order, and the test runs only when both are in. Any key other than "what"
                    // counts as the operand.
                    if (key.equals("what")) {
                        this.what = value;
                        whatInitialized = true;
                        calculate = (operandInitialized);
                    } else {
                        operand = value;
                        operandInitialized = true;
                        calculate = (whatInitialized);
                    }

                    // after the what and operand has been obtained we can validate
                    if (calculate) {

                        // A null side is compared as the text "null".
                        if (this.what == null) this.what = "null";
                        if (operand == null) operand = "null";

                        if (condition.has("is")) {
                            if (operand.toString().equals(this.what.toString())) {
                                conditionListener.onConditionResult(true);
                            } else {
                                conditionListener.onConditionResult(false);
                            }
                        } else if (condition.has("is_not")) {
                            if (operand.toString().equals(this.what.toString())) {
                                conditionListener.onConditionResult(false);
                            } else {
                                conditionListener.onConditionResult(true);
                            }
                        } else if (condition.has("less_than")) {
                            // The comparison is numeric when both sides parse as doubles, so 9 is
                            // less than 10. Otherwise it compares text ignoring case, so "apple"
                            // is less than "Banana".
                            try {
                                conditionListener.onConditionResult((Double.parseDouble(this.what.toString()) < Double.parseDouble(operand.toString())));
                            } catch(Exception e) {
                                // it might fail if the operands are not numbers, so
                                // we compare alphabetically
                                conditionListener.onConditionResult((this.what.toString().compareToIgnoreCase(operand.toString()) < 0));
                            }
                        } else if (condition.has("more_than")) {
                            try {
                                conditionListener.onConditionResult((Double.parseDouble(this.what.toString()) > Double.parseDouble(operand.toString())));
                            } catch(Exception e) {
                                // it might fail if the operands are not numbers, so
                                // we compare alphabetically
                                conditionListener.onConditionResult((this.what.toString().compareToIgnoreCase(operand.toString()) > 0));
                            }
                        } else if (condition.has("in")) {
                            conditionListener.onConditionResult(Util.isIn(this.what, operand.toString()));
                        } else if (condition.has("not_in")) {
                            conditionListener.onConditionResult(!Util.isIn(this.what, operand.toString()));
                        } else if (condition.has("includes")) {
                            try {
                                conditionListener.onConditionResult(this.what.toString().indexOf(operand.toString())>=0);
                            } catch(Exception e) {
                                conditionListener.onConditionResult(false);
                            }
                        } else if (condition.has("starts_with")) {
                            try {
                                conditionListener.onConditionResult(this.what.toString().startsWith(operand.toString()));
                            } catch(Exception e) {
                                conditionListener.onConditionResult(false);
                            }
                        } else if (condition.has("ends_with")) {
                            try {
                                conditionListener.onConditionResult(this.what.toString().endsWith(operand.toString()));
                            } catch(Exception e) {
                                conditionListener.onConditionResult(false);
                            }
                        }
                    }
                }
            };

            // gets the value of 'what' and the operand
            get(condition.getString("what"),context,listener, "what");

            // This chain checks operators in the same order as the evaluation above, so the
            // operand fetched is the one evaluated. With no known operator the operand is never
            // requested and conditionListener is never called.
            if (condition.has("is")) {
                get(condition.getString("is"),context,listener, "is");
            } else
            if (condition.has("is_not")) {
                get(condition.getString("is_not"),context,listener, "is_not");
            } else
            if (condition.has("less_than")) {
                get(condition.getString("less_than"),context,listener, "less_than");
            } else
            if (condition.has("more_than")) {
                get(condition.getString("more_than"),context,listener, "more_than");
            } else
            if (condition.has("in")) {
                get(condition.getString("in"),context,listener, "in");
            } else
            if (condition.has("not_in")) {
                get(condition.getString("not_in"),context,listener, "not_in");
            } else
            if (condition.has("includes")) {
                get(condition.getString("includes"),context,listener,"includes");
            } else
            if (condition.has("starts_with")) {
                get(condition.getString("starts_with"),context,listener, "starts_with");
            } else
            if (condition.has("ends_with")) {
                get(condition.getString("ends_with"),context,listener, "ends_with");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the value of the specified property
     *
     * @param propPath  Path of the property, it must always starts with the root object which name is the first element of the path splitted by periods
     * @return
     */
    private Object getProperty(String propPath) {
        // note, this is an important regular expression which means it splits by a period but not if it's between two parentheses

        String props[] = propPath.split("\\.(?![^()]*+\\))");

        // first item is '@property.' or '@cookie.', depending on this we start with the root object
        // second item is the rooto of the json structure

        Object value = props[0].equals("@property")?instance.properties.opt(props[1]):props[0].equals("@cookie")?instance.cookies.opt(props[1]):null;

        // props[0] picks the store and props[1] the top-level entry; the remaining segments are
        // child names or modifiers. A single-segment path such as "@property" throws when props[1]
        // is read, and get(String) catches that and returns the name.
        return processModifiers(value, props);
    }

    public Object processModifiers(Object value, String[] props) {
        return processModifiers(value, props, 0);
    }


    /**
     * Returns the object in the specified index recursively
     *
     * @param value current root object
     * @param props path of the object splitted by period
     * @param index index of the next item of the array
     * @return the final object or null
     */
    public Object processModifiers(Object value, String props[], int index) {

        // when reading a root object, the first item (root) and the second one (name of the root property) are skipped

        if (index == 0 && props[0].startsWith("@")) {
            // The value of "@property"/"@cookie" paths was already taken from props[1], so reading
            // continues at props[2].
            index += 2;
        }

        if (value == null) return value;

        if (index >= props.length) return value;

        try {

            String key = props[index];
            Object next = null;

            // first checks if it's a json, then checks if it can be a string
            if (value instanceof JSONObject) {
                // Once the value is a JSONObject every segment is a child lookup, so "length" or
                // "upper" there look for children with those names. A missing child makes the
                // whole path null.
                JSONObject json = ((JSONObject) value);
                if (json.has(key)) {
                    next = json.get(key);
                }
            } else if (key.equals("length")) {
                next = value.toString().length();
            } else if (key.equals("trim")) {
                // Non-string values pass through trim unchanged.
                next = (value instanceof String)?((String)value).trim():value;
            } else if (key.equals("md5")) {
                next = Util.md5(value.toString());
            } else if (key.equals("urlencode")) {
                next = URLEncoder.encode(value.toString(), "utf-8");
            } else if (key.equals("urldecode")) {
                next = URLDecoder.decode(value.toString(), "utf-8");
            } else if (key.equals("lower")) {
                next = value.toString().toLowerCase();
            } else if (key.equals("upper")) {
                next = value.toString().toUpperCase();
            } else if (key.startsWith("distanceTo")) {
                next = ObjectUtil.distance(value.toString(), key.substring(10));
            } else if (key.equals("json")) {
                // parses the json
                try {
                    // Only String values are parsed; any other type, like invalid JSON, yields
                    // null.
                    next = new JSONObject((String)value);
                } catch(Exception e) {
                    // returns null if the value is not a valid json
                    return null;
                }
            } else if (key.indexOf("-")>0) {
                // if this property is a string, we can obtain part of the string

                String curValue = value.toString();
                // A '-' after the first character marks a character range "begin-end" with end
                // exclusive. "hello" with "1-3" gives "el", and "1-10" gives "ello" because end is
                // clamped to the length. An empty or inverted range gives null, while a key with a
                // leading '-' is subtraction instead.
                String prts[] = key.split("-");
                int begin = 0;
                int start = Integer.parseInt(prts[0]);
                if (start >= 0) begin = start;

                int end = Integer.parseInt(prts[1]);
                if (end >= curValue.length()) end = curValue.length();

                if (end <= begin) return null;

                next = curValue.substring(begin,end);
            } else if (key.equals("text")) {
                next = ObjectUtil.numberToString(value, null);
            } else if (key.startsWith("+")) {
                next = ObjectUtil.sum(value, key.substring(1));
            } else if (key.startsWith("-")) {
                next = ObjectUtil.substract(value, key.substring(1));
            } else if (key.startsWith("*")) {
                next = ObjectUtil.multiply(value, key.substring(1));
            } else if (key.startsWith("/")) {
                next = ObjectUtil.divide(value, key.substring(1));
            } else if (key.startsWith("%")) {
                // A leading '%' is the remainder ("%3"), while a trailing '%' is a percentage
                // ("10%").
                next = ObjectUtil.rest(value, key.substring(1));
            } else if (key.endsWith("%")) {
                next = ObjectUtil.percent(value, key.substring(0,key.length()-1));
            } else if (key.startsWith("^")) {
                next = ObjectUtil.exp(value, key.substring(1));
            } else if (key.startsWith("d")) { // decimals
                // Any remaining key starting with 'd' is read as a count of decimals ("d2"), so
                // "distanceTo" and any other modifier starting with 'd' must be tested before this
                // branch.
                next = ObjectUtil.round(value, key.substring(1));
            } else if (key.equals("abs")) { // absolute value
                next = ObjectUtil.abs(value);
            } else if (key.equals("sin")) { // sin
                next = ObjectUtil.sin(value, null);
            } else if (key.equals("cos")) { // cos
                next = ObjectUtil.cos(value, null);
            } else if (key.equals("tan")) { // tan
                next = ObjectUtil.tan(value, null);
            } else if (key.equals("asin")) { // asin
                next = ObjectUtil.asin(value, null);
            } else if (key.equals("acos")) { // acos
                next = ObjectUtil.acos(value, null);
            } else if (key.equals("atan")) { // atan
                next = ObjectUtil.atan(value, null);
            } else if (key.equals("sqrt")) { // square root
                next = ObjectUtil.sqrt(value, null);
            } else {
                // a number returns the character at that position
                String curValue = value.toString();

                // A plain number picks one character, so "abc" with "1" gives "b". A position
                // outside the string gives null.
                int pos = Integer.parseInt(key);
                if (pos >= 0 && pos < curValue.length()) {
                    next = ""+curValue.charAt(pos);
                } else {
                    return null;
                }
            }

            return processModifiers(next, props, index + 1);

        } catch(Exception e) {
            e.printStackTrace();
        }

        // Any failure, such as a non-numeric key reaching parseInt, returns the value reached
        // before the failing segment and ignores the rest of the path.
        return value;
    }

    public static void cancelListener(String listenerKey) {
        if (instance == null) return;
        instance.listeners.remove(listenerKey);
    }

    /**
     * Adds a listener for a specific property, this means that when the property changes, the
     * function will be executed
     *
     * @param key The name of the property, it can be a composed key:
     *              every property (or part) surrounded by parenthesis will be substituted, but only the last value will be a property name.
     *
     * @param listener Function that will be called when the property changes
     * @param listenerKey unique key of the listener, used to be able remove listeners. It can be a property name
     */
    public static void addPropertyListener(String key, final PropertyListener listener, final String listenerKey) {
        if (instance == null) return;
        if (listener == null) return;

        PropertyListener myListener = new PropertyListener() {
            @Override
            public void onPropertyReady(String property, Object resolvedKey) {
                // Registration uses the resolved name, so removal must resolve to the same name.
                instance.addListener(resolvedKey.toString(), listener, listenerKey);
            }
        };
        // The key is resolved in key mode once, at registration. Inner "(@...)" parts are
        // substituted with their current values, and later changes to them do not move the
        // listener.
        getKey(key,CustomApplication.instance.getApplicationContext(),myListener,"addPropertyListener");
    }

    /**
     * Executes all listeners of a property
     *
     * @param key Name of the property
     */
    public static void notifyListeners(String key, Object value) {
        if (key == null) return;
        ListenerRegistration lr = instance.listeners.get(key);
        if (lr != null) lr.notify(value);
    }

    private void addListener(String key, PropertyListener listener, String listenerKey) {

        String modifiersPath = null;

        // resolves composed values first
        if (key.startsWith("@property") || key.startsWith("@cookie")) {
            // add the listener to the prop or cookie name, then
            // save the modifiers of the property and execute them after
            // the property gets changed and then notify listener when
            // the final object is modified

            String props[] = key.split("\\.(?![^()]*+\\))");

            // first item is '@property' or '@cookie', depending on this we start with the root object
            // second item is the rooto of the json structure

            String newKey = props[0] + "." + props[1];

            // Listeners on "@property" or "@cookie" paths are registered under the first two
            // segments only, and the rest becomes a modifiers path applied to each new value at
            // notify time. "@property.user.name.upper" registers under "@property.user" with
            // modifiers "name.upper", so only a set on "@property.user" itself reaches it.
            for(int i=2, t = props.length;i<t;i++) {
                if (modifiersPath == null) {
                    modifiersPath = props[i];
                } else {
                    modifiersPath += "."+props[i];
                }
            }

            key = newKey;
        }

        ListenerRegistration lr = listeners.get(key);
        if (lr == null) {
            lr = new ListenerRegistration();
            lr.key = key;
        }
        // A second add with the same listenerKey replaces the earlier listener and its modifiers.
        lr.add(listenerKey, listener, modifiersPath);
        listeners.put(key, lr);
    }

    public class ListenerRegistration {

        String key;

        // unique listeners
        HashMap<String, PropertyListener> list = new HashMap<>();

        // modifiers applied to the value before notifying each listener
        HashMap<String, String[]> modifiers = new HashMap<>();

        public void add(String key, PropertyListener listener, String modifiersPath) {
            list.put(key, listener);
            if (modifiersPath != null) {
                // These segments do not start with '@', so processModifiers reads them from index
                // 0 instead of skipping two.
                modifiers.put(key, modifiersPath.split("\\.(?![^()]*+\\))"));
            } else {
                modifiers.remove(key);
            }
        }

        // notifies specific events
        public void notify(Object value) {
            // dispatch events
            Set<String> keys = list.keySet();
            // The keys are copied before any callback runs, so a listener registered during a
            // callback is not called in this round.
            int size = keys.size();
            String[] keysArray = new String[size];
            keys.toArray(keysArray);

            for(int i=0;i<size;i++) {
                String k = keysArray[i];
                String[] modifs = modifiers.get(k);
                if (modifs != null) {
                    // applies modifiers to the new value and then notify the final value
                    list.get(k).onPropertyReady(k, processModifiers(value, modifs, 0));
                } else {
                    // there is no modifier, just notify the value
                    list.get(k).onPropertyReady(k, value);
                }
            }
        }
    }

    /**
     * Removes all listeners of a property
     *
     * @param what Name of the property
     */
    public static void removeListener(final String what) {
        // No resolution happens here: what must equal the stored registration key, such as
        // "@property.user" rather than a longer path.
        ListenerRegistration lr = instance.listeners.get(what);
        if (lr != null) lr.list.clear();
        instance.listeners.remove(what);
    }

    /**
     * Removes listener using the listener key specified when the listener was added
     *
     * @param what Name of the property
     * @param listenerKey Key of the listener that was specified when the listener was added
     */
    public static void removeListener(final String what, final String listenerKey) {
        if (instance == null) return;

        PropertyListener myListener = new PropertyListener() {
            @Override
            public void onPropertyReady(String key, Object value) {

                String whatKey = value.toString();

                if (whatKey.startsWith("@property") || whatKey.startsWith("@cookie")) {
                    // Splits on periods that are not inside parentheses, so
                    // "@property.a(@cookie.b).c" gives "@property", "a(@cookie.b)" and "c". Only
                    // the first two segments name the registration, matching how addListener
                    // stored it.
                    String props[] = whatKey.split("\\.(?![^()]*+\\))");
                    whatKey = props[0] + "." + props[1];
                }

                // finds listener
                ListenerRegistration lr = instance.listeners.get(whatKey);
                if (lr == null) return;

                lr.list.remove(listenerKey);

                // removes listener registration if no listeners
                if (lr.list.size() == 0) instance.listeners.remove(whatKey);
            }
        };
        getKey(what,CustomApplication.instance.getApplicationContext(),myListener, listenerKey);
    }

    public static void addListenerFunction(final JSONObject function, final Event.EventCaller eventCaller) {

        PropertyListener pl = new PropertyListener() {
            @Override
            public void onPropertyReady(String key, Object value) {
                if (value == null) return;
                String var = value.toString();

                JSONArray action = function.optJSONArray("onchanged");
                // if no action specified, the listener is removed
                if (action == null) {
                    // Every function listener uses the listenerKey "#function", so a property
                    // holds at most one. Adding again replaces it, and a definition without
                    // "onchanged" removes it.
                    removeListener(var, "#function");
                    instance.listenerFunctions.remove(var);
                } else {
                    // adds the listener
                    Event e = new Event(action, eventCaller, CustomApplication.instance.getApplicationContext());
                    ReferenceListenerFunction rlf = new ReferenceListenerFunction(e);
                    instance.listenerFunctions.put(var,rlf);
                    PropertyManager.addPropertyListener(var, rlf, "#function");
                }
            }
        };
        getKey(function.optString("what"),CustomApplication.instance.getApplicationContext(),pl,"addPropertyListener");
    }

    /**
     * Returns an instance of ListenerRegistration that contains all listeners registered for an specific property
     *
     * @param key Key of the property
     * @return ListenerRegistration or null if no property listener at all
     */
    public static ListenerRegistration getListenerRegistration(String key) {
        if (instance != null) {
            return instance.listeners.get(key);
        }

        return null;
    }

    /**
     * Returns the name of the final property; the key is returned as it is
     *
     * @param key Name of the property
     * @return Name of the property
     */
    public static String getFinalKey(String key) {
        return key;
    }

}
