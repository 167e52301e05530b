package com.bradera.radio.fm.am.free.stations;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ralrorio.baseproject.app.Event;
import com.ralrorio.baseproject.gui.activities.Main_wrapperActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: plays the host's part, starting the activities that the app asks for, as Android would.
 */
public class Screens {

    /** Starts the launcher MainActivity and follows the activity it starts. */
    public static Main_wrapperActivity start(Intent launch) {
        // setup() runs the activity through create, start and resume.
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Lets posted main-thread work run, so the activity that MainActivity asks for is recorded
        // before follow.
        idle();
        return (Main_wrapperActivity) follow();
    }

    /** Starts the activity that the app asked for last, or returns null when it asked for none. */
    public static Activity follow() {
        // This takes the intent off Robolectric's record, so a second call does not see it again.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            // Needs an explicit component: an implicit intent, such as a browser ACTION_VIEW, has
            // none and fails here.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs a JSON event as the app does, with its caller. */
    public static void run(String json, Event.EventCaller caller) {
        new Event(json, caller, RuntimeEnvironment.getApplication()).execute(null);
        idle();
    }

    /**
     * Runs the main-thread tasks that are due, so posted work is done before the next assert.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
