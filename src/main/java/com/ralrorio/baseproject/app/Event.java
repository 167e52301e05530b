/*
 * Runs a JSON script of action objects, each naming a "function", one after another, where any
 * step may finish asynchronously. execute starts at index 0, and then prepareNextFunction takes
 * the next object. checkConditionsAfter applies an optional delay, checkConditions evaluates an
 * optional "if" chain through PropertyManager, and doFunction dispatches by name to navigation,
 * media, property, ad and image helpers. Steps continue by calling prepareNextFunction again,
 * either directly or from a callback, until the list is exhausted and the listener's onSuccess
 * fires. Loop repeats a nested Event and "else" branches run a child Event, both resuming the
 * parent afterwards. Named scripts come from functions.json, opened through Util and cached by
 * getEvent.
 */
package com.ralrorio.baseproject.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralrorio.baseproject.app.data.PropertyManager;
import com.ralrorio.baseproject.app.media.CustomMediaPlayer;
import com.ralrorio.baseproject.app.monetization.ads.InterstitialManager;
import com.ralrorio.baseproject.util.DateUtil;
import com.ralrorio.baseproject.util.ImageUtil;
import com.ralrorio.baseproject.util.ObjectUtil;
import com.ralrorio.baseproject.util.Util;
import com.bradera.radio.fm.am.free.stations.CustomApplication;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each Event holds one function list together with its run position, so a second execute on the
 * same instance restarts it and replaces the listener.
 */
public class Event {

    /**
     * Parsed functions.json, loaded on the first getEvent call and kept for the life of the
     * process; getEvent hands out copies so callers cannot change it.
     */
    private static JSONObject functionFile;
    /**
     * Each code equals the position of its name in functionNames, which is how doFunction maps the
     * "function" string to a case; a new function needs both the constant and an array entry at
     * the same index.
     */
    public static final byte NOOP = 0;
    public static final byte GOTO = 1;
    public static final byte BACK = 2;
    public static final byte PLAY = 3;
    public static final byte STOP = 4;
    public static final byte SET = 5;
    public static final byte POPUP = 6;
    public static final byte REFRESH = 7;
    public static final byte OPEN = 8;
    public static final byte ABORT = 9;
    public static final byte SIGNUP = 10;
    public static final byte LOGIN = 11;
    public static final byte LOGOUT = 12;
    public static final byte FINISH = 13;
    public static final byte ADD = 14;
    public static final byte MULTIPLY = 15;
    public static final byte DIVIDE = 16;
    public static final byte INCREASE = 17;
    public static final byte REDUCE = 18;
    public static final byte DELETE = 19;
    public static final byte ROUND = 20;
    public static final byte BROWSER = 21;
    public static final byte INTERSTITIAL = 22;
    public static final byte REWARD = 23;
    public static final byte PURCHASE = 24;
    public static final byte TRACK = 25;
    public static final byte CAMERA = 26;
    public static final byte FILE = 27;
    public static final byte UPLOAD = 28;
    public static final byte WAIT = 29;
    public static final byte LOOP = 30;
    public static final byte CALENDAR = 31;
    public static final byte CALL = 32;
    public static final byte START = 33;
    public static final byte END = 34;
    public static final byte LISTEN = 35;
    public static final byte ADDRESS = 36;
    public static final byte REQUEST = 37;
    public static final byte DOWNLOAD = 38;
    public static final byte SHARE = 39;
    public static final byte REGEX = 40;
    public static final byte RESIZE = 41;
    public static final byte CALCULATE = 42;

    EventListener eventListener;
    /**
     * Set by kill and never cleared, so a killed Event stops at its next prepareNextFunction or
     * loop pass, even if execute is called again.
     */
    boolean shouldAbortExecution = false;
    /**
     * Tell the caller, through the getters, whether a run included a navigation-like function;
     * execute clears them.
     */
    boolean shouldPreventPageLoading = false;
    boolean shouldPreventWebNavigation = false;
    Context context;

    /**
     * Order must match the byte constants above: "goto" sits at index 1 = GOTO, "calculate" at 42
     * = CALCULATE.
     */
    public static final String[] functionNames = {"noop", "goto", "back", "play", "stop", "set", "popup", "refresh", "open", "abort", "signup", "login", "logout", "finish", "add", "multiply", "divide", "increase",
            "reduce", "delete", "round", "browser", "interstitial", "reward", "purchase", "track", "camera", "file", "upload", "wait", "loop", "calendar", "call", "start", "end", "listen", "address", "request",
            "download", "share", "regex", "resize", "calculate"};
    String propertyKey;

    /**
     * Element the script acts on; it is passed on to property writes, deletes and popups, and to
     * every child Event.
     */
    EventCaller eventCaller;
    JSONArray functions;
    /**
     * Position of the next function. It is advanced before a function is dispatched, so
     * asynchronous callbacks that call prepareNextFunction continue after the current function.
     */
    int currentIndex = 0;
    /**
     * Creation time in milliseconds, used as the listener tag for the property lookups of WAIT and
     * Loop.
     */
    String tag;



    /**
     * Accepts a single function object, a JSON array of them, or text holding either. Text
     * starting with "[" is parsed as an array; other text is parsed as one object and wrapped in a
     * new array. Unparseable text, or any other argument type, leaves functions null.
     */
    public Event(Object jsonContent, EventCaller eventCaller, Context context) {
        this.tag = "" + System.currentTimeMillis();

        if (jsonContent instanceof JSONObject) {
            functions = new JSONArray();
            functions.put(jsonContent);
        } else if (jsonContent instanceof String) {
            try {
                String json = (String) jsonContent;
                if (json.startsWith("[")) {
                    functions = new JSONArray(json);
                } else {
                    functions = new JSONArray();
                    functions.put(new JSONObject(json));
                }
            } catch (Exception e) {
            }
        } else if (jsonContent instanceof JSONArray) {
            functions = (JSONArray) jsonContent;
        }
        this.eventCaller = eventCaller;
        this.context = context;
    }

    /**
     * Looks up a named script in functions.json and returns a fresh copy made by reparsing its
     * text, so the caller can run or edit it without touching the cache. Non-container values are
     * returned as stored. A missing key gives null, and so does any failure while loading.
     */
    public static Object getEvent(String key, Context context) {
        try {

            if (functionFile == null) {
                functionFile = Util.openJSON(context,"functions.json");
            }

            Object o = functionFile.opt(key);
            if (o instanceof JSONObject) {
                return new JSONObject(o.toString());
            } else if (o instanceof JSONArray) {
                return new JSONArray(((JSONArray) o).toString());
            } else {
                return o;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only raises the flag: a function already dispatched still completes, and the stop takes
     * effect at the next step.
     */
    public void kill() {
        shouldAbortExecution = true;
    }

    public boolean shouldPreventPageLoading() {
        return shouldPreventPageLoading;
    }

    public boolean shouldPreventWebNavigation() {
        return shouldPreventWebNavigation;
    }

    /**
     * Starts from the first function and clears the flags of the previous run; a kill is not
     * undone.
     */
    public void execute(EventListener eventListener) {
        currentIndex = 0;
        this.eventListener = eventListener;
        shouldPreventPageLoading = false;
        shouldPreventWebNavigation = false;
        prepareNextFunction();
    }

    public void prepareNextFunction() {
        try {
            if (shouldAbortExecution) {
                return;
            }

            // Past the end, the listener is cleared before onSuccess is called, so a reentrant
            // prepareNextFunction from inside the callback cannot report success twice.
            if (currentIndex >= functions.length()) {
                if (eventListener != null) {
                    EventListener eventListener = this.eventListener;
                    this.eventListener = null;
                    eventListener.onSuccess();
                }
                return;
            }
            JSONObject function = functions.getJSONObject(currentIndex);
            currentIndex++;

            // Any exception in this method is dropped without a listener callback.
            checkConditionsAfter(function);
        } catch (Exception e) {
        }
    }

    /**
     * A "wait" entry delays the function by that many seconds on a new thread; for example, 1.5
     * gives sleep(1500). Condition checks and the rest of the script then continue on that thread.
     */
    private void checkConditionsAfter(final JSONObject function) {
        if (function.has("wait")) {
            new Thread() {

                @Override
                public void run() {
                    try {
                        sleep((long) (function.getDouble("wait") * 1000));
                        checkConditions(function);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {
            checkConditions(function);
        }
    }

    /**
     * Without "if", the function runs directly. With it, the condition is checked asynchronously.
     * True follows an "and" chain or runs the function. False follows an "or" chain, or runs the
     * "else" script as a child Event, or skips to the next function.
     */
    private void checkConditions(final JSONObject function) {
        try {

            if (function.has("if")) {
                final JSONObject functionIF = function.getJSONObject("if");

                PropertyManager.checkCondition(functionIF, context, new PropertyManager.ConditionListener() {

                    @Override
                    public void onConditionResult(boolean conditionResult) {
                        try {
                            if (conditionResult) {
                                if (functionIF.has("and")) {
                                    nestedCondition(function, functionIF.getJSONObject("and"));
                                } else {
                                    doFunction(function);
                                }
                            } else {
                                if (functionIF.has("or")) {
                                    nestedCondition(function, functionIF.getJSONObject("or"));
                                } else {
                                    if (functionIF.has("else")) {
                                        // The child Event shares the caller and context. Whichever
                                        // way it ends, the parent resumes with its next function,
                                        // never with the skipped one.
                                        new Event(function.getJSONObject("if").get("else"), eventCaller, context).execute(new EventListener() {

                                            @Override
                                            public void onSuccess() {
                                                prepareNextFunction();
                                            }

                                            @Override
                                            public void onFailed() {
                                                prepareNextFunction();
                                            }
                                        });
                                    } else {
                                        prepareNextFunction();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A malformed branch is logged and skipped instead of stopping the
                            // script.
                            e.printStackTrace();
                            prepareNextFunction();
                        }
                    }
                });

            } else {
                doFunction(function);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks one link of an and/or chain; each link is itself a condition object that may carry its
     * own "and", "or" and "else". Trace {A, "and": {B, "or": {C}}}: A true comes here with B, B
     * false comes here with C, and C true runs the function, while C false with no else skips it.
     */
    private void nestedCondition(final JSONObject function, final JSONObject nestedFunction) {
        try {
            PropertyManager.checkCondition(nestedFunction, context, new PropertyManager.ConditionListener() {

                @Override
                public void onConditionResult(boolean conditionResult) {
                    try {
                        if (conditionResult) {
                            if (nestedFunction.has("and")) {
                                nestedCondition(function, nestedFunction.getJSONObject("and"));
                            } else {
                                doFunction(function);
                            }
                        } else {
                            if (nestedFunction.has("or")) {
                                nestedCondition(function, nestedFunction.getJSONObject("or"));
                            } else {
                                if (nestedFunction.has("else")) {
                                    new Event(nestedFunction.get("else"), eventCaller, context).execute(new EventListener() {

                                        @Override
                                        public void onSuccess() {
                                            prepareNextFunction();
                                        }

                                        @Override
                                        public void onFailed() {
                                            prepareNextFunction();
                                        }
                                    });
                                } else {
                                    prepareNextFunction();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        prepareNextFunction();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doFunction(JSONObject function) {
        try {

            // Index of the name in functionNames, which equals the matching constant. Names
            // without a case below do nothing and move to the next function.
            int code = Util.indexOf(function.getString("function"), functionNames);

            // Cases that return continue the script themselves from a callback. Cases that break
            // reach the prepareNextFunction at the end, which also runs after a caught exception.
            switch (code) {
                case GOTO:
                    // The caller reads these flags after execute to suppress its own page load or
                    // web navigation.
                    shouldPreventWebNavigation = true;
                    gotoPage(function.getString("view"),context);
                    shouldPreventPageLoading = true;
                    break;
                case BACK:
                    shouldPreventWebNavigation = true;
                    CustomApplication.instance.goBack();
                    shouldPreventPageLoading = true;
                    break;
                case PLAY:
                    playAudio(function, context);
                    break;
                case STOP:
                    CustomMediaPlayer.stopAudio(function.optString("what"));
                    break;
                case SET:
                    // SET resolves the target key and the value, writes the property, and waits
                    // for the write notice before continuing.
                    String key = function.optString("what");
                    Object value = function.opt("value");
                    // Both a JSON null and the text "null" become a Java null, so the property is
                    // set to null rather than to the string.
                    if(String.valueOf(value).equals("null"))
                        value = null;
                    if (key != null) {
                        final Object v = value;
                        // First, resolve the key expression (tagged "what") to the real property
                        // name.
                        PropertyManager.getKey(key, CustomApplication.instance.getApplicationContext(), new PropertyManager.PropertyListener() {

                            @Override
                            public void onPropertyReady(String name, Object value) {
                                final String what = value.toString();
                                // Then resolve the value (tagged "event"), in case it refers to
                                // another property.
                                PropertyManager.get(v, CustomApplication.instance.getApplicationContext(), new PropertyManager.PropertyListener() {

                                    @Override
                                    public void onPropertyReady(String name, Object value) {
                                        try {
                                            // continue with the next function once the property has been stored
                                            PropertyManager.addPropertyListener(what, new PropertyManager.PropertyListener() {

                                                @Override
                                                public void onPropertyReady(String name, Object value) {
                                                    PropertyManager.removeListener(what, name);
                                                    prepareNextFunction();
                                                }
                                            }, name);
                                            // The write comes after the listener is registered, so
                                            // a notification raised during set is not missed. The
                                            // listener removes itself, so later writes to the same
                                            // property do not advance this script.
                                            PropertyManager.set(what, value, eventCaller, CustomApplication.instance.getApplicationContext());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, "event");
                            }
                        }, "what");
                        // Return, because the listener above continues the script.
                        return;
                    }
                    break;
                case POPUP:
                    shouldPreventWebNavigation = true;
                    CustomApplication.instance.showModal(function, eventCaller);
                    shouldPreventPageLoading = true;
                    break;
                case REFRESH:
                    shouldPreventWebNavigation = true;
                    CustomApplication.instance.refresh(null);
                    break;
                case OPEN:
                    open(function, context);
                    break;
                case ABORT:
                    shouldPreventWebNavigation = true;
                    // Jumping to the end makes the closing prepareNextFunction report onSuccess,
                    // so the remaining functions are skipped without a failure.
                    currentIndex = functions.length();
                    break;
                case SIGNUP:
                    UserManager.signup(function, context);
                    break;
                case LOGIN:
                    UserManager.login(function, context);
                    break;
                case LOGOUT:
                    UserManager.logout(function);
                    break;
                case FINISH:
                    shouldPreventWebNavigation = true;
                    shouldPreventPageLoading = true;
                    CustomApplication.instance.shouldFinishCurrentSection();
                    break;
                case ADD:
                    // "key" is passed as null when absent, while a missing "to" becomes an empty
                    // string.
                    PropertyManager.add(function.opt("what"), function.optString("key", null), function.optString("to"));
                    break;
                case MULTIPLY:
                    ObjectUtil.multiply(CustomApplication.instance.getApplicationContext(), function);
                    break;
                case DIVIDE:
                    ObjectUtil.divide(CustomApplication.instance.getApplicationContext(), function);
                    break;
                case INCREASE:
                    ObjectUtil.increase(CustomApplication.instance.getApplicationContext(), function);
                    break;
                case REDUCE:
                    ObjectUtil.reduce(CustomApplication.instance.getApplicationContext(), function);
                    break;
                case DELETE:
                    PropertyManager.delete(function.optString("what"),eventCaller);
                    break;
                case ROUND:
                    ObjectUtil.round(CustomApplication.instance.getApplicationContext(), function);
                    break;
                case BROWSER:
                    shouldPreventWebNavigation = true;
                    CustomApplication.instance.openBrowser(function.getString("url"));
                    break;
                case INTERSTITIAL:
                    // The manager receives this Event and is left to continue it; returning avoids
                    // advancing twice.
                    InterstitialManager.show(function.optString("placement"),this);
                    return;
                case TRACK:
                    AnalyticsManager.track(function);
                    break;
                case WAIT:
                    // "seconds" is resolved through PropertyManager before the continuation is
                    // posted; "2.5" gives 2500 ms. An unparseable value continues at once, and a
                    // missing "seconds" falls through to the immediate continuation.
                    Object time = function.opt("seconds");
                    if(time != null) {
                        PropertyManager.get(time.toString(), context, new PropertyManager.PropertyListener() {
                            @Override
                            public void onPropertyReady(String name, Object value) {
                                try {
                                    // A plain Handler binds to the looper of the thread delivering
                                    // the property. If that thread has no looper, creating the
                                    // Handler throws and the catch continues at once.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            prepareNextFunction();
                                        }
                                    },(long)(Double.parseDouble(value.toString()) * 1000));
                                } catch(Exception e) {
                                    prepareNextFunction();
                                }
                            }
                        }, tag);
                        return;
                    }
                    break;
                case LOOP:
                    // The Loop drives its own passes and calls prepareNextFunction when it ends.
                    new Loop(function);
                    return;
                case CALENDAR:
                    // The dialog helper receives this Event and continues it.
                    DateUtil.showCalendarDialog(context,function,this);
                    return;
                case LISTEN:
                    PropertyManager.addListenerFunction(function, eventCaller);
                    break;
                case REGEX:
                    ObjectUtil.regex(CustomApplication.instance.getApplicationContext(), function);
                    break;
                case RESIZE:
                    resize(CustomApplication.instance.getApplicationContext(), function);
                    // resize continues the script itself after its asynchronous lookups.
                    return;
                case CALCULATE:

                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        prepareNextFunction();
    }

    /**
     * Repeats the nested script in "what", optionally limited by "iterations", gated by a "while"
     * condition and paced by "interval" seconds. It acts as the nested Event's listener, so each
     * finished pass triggers the next one.
     */
    private class Loop implements EventListener {

        JSONObject runCondition;
        long iterationStart;
        /**
         * Minimum time between the starts of passes, in milliseconds; 0 means passes run back to
         * back.
         */
        long interval = 0;
        /**
         * A value at or below 0 means no count limit, so only the while condition or a kill stops
         * the loop.
         */
        long maxIterations;
        Event whatEvent;
        /**
         * Starts at -1, so the first next() makes it 0.
         */
        long currentIteration;

        public Loop(final JSONObject function) {

            Object what = function.opt("what");

            // With nothing to repeat, the outer script simply continues.
            if (what == null) {
                end();
                return;
            }

            currentIteration = -1;
            runCondition = function.optJSONObject("while");

            // One child Event is reused for every pass; execute resets its position each time.
            whatEvent = new Event(what, eventCaller, context);

            Object iterations = function.opt("iterations");

            if (iterations != null) {
                // The count may come from a property, and a value that is not a whole number
                // becomes -1, meaning unlimited. The interval is resolved only afterwards, so
                // next() starts once both are known.
                PropertyManager.get(iterations.toString(), context, new PropertyManager.PropertyListener() {

                    @Override
                    public void onPropertyReady(String name, Object value) {
                        try {
                            maxIterations = Long.parseLong(value.toString());
                        } catch (Exception e) {
                            maxIterations = -1;
                        }
                        getInterval(function);
                    }
                },tag);

            } else {
                maxIterations = -1;
                getInterval(function);
            }
        }

        private void getInterval(JSONObject function) {
            Object it = function.opt("interval");
            if(it != null) {
                PropertyManager.get(it.toString(), context, new PropertyManager.PropertyListener() {
                    @Override
                    public void onPropertyReady(String name, Object value) {
                        try {
                            // Converts seconds to milliseconds, so "0.5" gives 500. A bad value
                            // keeps the previous interval, which is 0 by default.
                            interval = (long)(Double.parseDouble(value.toString()) * 1000);
                        } catch (Exception e) {
                        }
                        next();
                    }
                },tag);
            } else {
                next();
            }
        }

        private void next() {
            iterationStart = System.currentTimeMillis();
            currentIteration++;

            // With iterations 3, passes 0, 1 and 2 run, and the fourth call ends the loop.
            if (maxIterations > 0 && currentIteration >= maxIterations) {
                end();
                return;
            }
            // A kill on the outer Event is checked between passes. The child is killed too, and
            // end's prepareNextFunction then returns at once because the outer flag is set.
            if (shouldAbortExecution) {
                whatEvent.kill();
                end();
                return;
            }

            if (runCondition == null) {
                whatEvent.execute(Loop.this);
            } else {
                // The while condition is checked before every pass, including the first; false
                // ends the loop.
                PropertyManager.checkCondition(runCondition, context, new PropertyManager.ConditionListener() {

                    @Override
                    public void onConditionResult(boolean conditionResult) {
                        try {
                            if (conditionResult) {
                                whatEvent.execute(Loop.this);
                                return;
                            } else {
                                end();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached only if starting the pass or ending throws.
                        prepareNextFunction();
                    }
                });
            }
        }

        private void end() {
            prepareNextFunction();
        }

        /**
         * Pacing counts from the start of the pass. With a 500 ms interval and a 200 ms pass, the
         * next pass waits 300 ms; a pass longer than the interval is followed at once. Delayed
         * passes run on the main thread.
         */
        @Override
        public void onSuccess() {
            if (interval > 0) {
                long diff = (System.currentTimeMillis() - iterationStart);
                if (diff < interval) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            next();
                        }
                    }, interval - diff);
                    return;
                }
            }
            next();
        }

        /**
         * A failed pass ends the loop and resumes the outer script.
         */
        @Override
        public void onFailed() {
            end();
        }
    }

    /**
     * Resolves the page definition by name and hands it to the application for display.
     */
    public void gotoPage(String name, Context context) {
        Page p = Page.getPage(name, context);
        CustomApplication.instance.gotoPage(p);
    }

    /**
     * A missing "what" does nothing. Unlike BROWSER, this path does not set the web-navigation
     * flag.
     */
    public void open(JSONObject function, Context context) {
        try {
            String what = function.optString("what", null);

            if (what == null) {
                return;
            }
            CustomApplication.instance.openBrowser(what);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the resolved "what" value, which must be a String, optionally looping. The script does
     * not wait for playback: doFunction continues right after the lookup is started.
     */
    private void playAudio(final JSONObject function, final Context context) {
        try {

            PropertyManager.get(function.optString("what"), context, new PropertyManager.PropertyListener() {

                @Override
                public void onPropertyReady(String name, Object value) {
                    CustomMediaPlayer.playAudio((String) value, function.optBoolean("loop", false), context);
                }
            }, null);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Works as a small state machine. Each PropertyManager.get is tagged with a step name, and the
     * tag returned to onPropertyReady selects the next step, in the order what, width, max_width,
     * quality. Only keys that are present are resolved; scaleImg then runs with the collected
     * values and continues the script.
     */
    public void resize(final Context context, final JSONObject function) {
        String what = function.optString("what", null);

        if(what == null) {
            prepareNextFunction();
            return;
        }

        final Event event = this;

        PropertyManager.get(what, context, new PropertyManager.PropertyListener() {

            // Holds the resolved image reference and shadows the unresolved expression in the
            // enclosing method. Unset dimensions stay 0, and quality defaults to 100.
            String what;
            int width = 0;
            int max_width = 0;
            int quality = 100;

            private void scaleImg() {
                ImageUtil.resize(CustomApplication.instance.getContentResolver(), CustomApplication.instance.getPackageName(), CustomApplication.instance.localPath, what, width, max_width, quality);
                event.prepareNextFunction();
            }

            @Override
            public void onPropertyReady(String name, Object value) {
                switch (name) {
                    case "what":
                        what = (String) value;
                        if (function.has("width")) {
                            PropertyManager.get(function.opt("width"), context, this, "width");
                        } else if (function.has("max_width")) {
                            PropertyManager.get(function.opt("max_width"), context, this, "max_width");
                        } else {
                            // Without width or max_width, no scaling happens and the script just
                            // continues.
                            event.prepareNextFunction();
                        }
                        break;
                    case "width":
                        width = (int) Double.parseDouble(value.toString());
                        if (function.has("max_width")) {
                            PropertyManager.get(function.opt("max_width"), context, this, "max_width");
                        } else if (function.has("quality")) {
                            PropertyManager.get(function.opt("quality"), context, this, "quality");
                        } else {
                            scaleImg();
                        }
                        break;
                    case "max_width":
                        max_width = (int) Double.parseDouble(value.toString());
                        if (function.has("quality")) {
                            PropertyManager.get(function.opt("quality"), context, this, "quality");
                        } else {
                            scaleImg();
                        }
                        break;
                    case "quality":
                        try {
                            // Text may end in a percent sign, so "80%" and "80" both give 80.
                            // Numbers are truncated to int, and any parse failure falls back to
                            // 100.
                            if(value instanceof String) {
                                String text = (String)value;
                                int length = text.length();
                                if(text.endsWith("%")) {
                                    quality = Integer.parseInt(text.substring(0,length - 1));
                                } else {
                                    quality = Integer.parseInt(text);
                                }
                            } else {
                                quality = ((Number)value).intValue();
                            }
                        } catch (Exception e) {
                            quality = 100;
                        }
                        scaleImg();
                        break;
                }
            }
        }, "what");


    }


    /**
     * Gives functions read and write access to properties of the element that triggered them.
     */
    public static interface EventCaller {

        public void setElementProperty(String key, String value);

        public Object getElementProperty(String key);
    }

    /**
     * onSuccess fires once, when all functions have run or after ABORT. No code in this file calls
     * onFailed, and its implementations here treat it as a finished branch or as the end of a
     * loop.
     */
    public static interface EventListener {

        public void onSuccess();

        public void onFailed();
    }
}
