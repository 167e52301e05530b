/*
 * Runs device-facing functions through Screens.run and checks what they leave behind under
 * Robolectric: view intents, a date picker dialog, an image file resized in place, a shot of an
 * element, an analytics log line, and signup, logout and login. Most scripts end with NEXT, so
 * whether @property.next is set shows whether the list went on after the function, and when.
 */
package com.bradera.radio.fm.am.free.stations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.ralrorio.baseproject.app.data.PropertyManager;
import com.ralrorio.baseproject.gui.activities.Main_wrapperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceFunctionsTest {

    static final String NEXT = "{\"function\":\"set\",\"what\":\"@property.next\",\"value\":true}";

    /**
     * Robolectric takes the intent off its queue of started activities, so each call returns the
     * next one, or null once none is left.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void browserAndOpenStartAViewIntent() {
        Screens.run("{\"function\":\"browser\",\"url\":\"https://radio.example\"}", null);
        assertEquals("https://radio.example", nextStarted().getDataString());

        PropertyManager.set("@property.info", "https://radio.example/info");
        // The URL is read from @property.info, so open resolves its what before it builds the
        // ACTION_VIEW intent.
        Screens.run("[{\"function\":\"open\",\"what\":\"@property.info\"}," + NEXT + "]", null);
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://radio.example/info", open.getDataString());
        assertEquals(true, PropertyManager.get("@property.next"));
    }

    @Test
    public void calendarStoresThePickedDate() {
        Screens.start(new Intent(Intent.ACTION_MAIN));

        Screens.run("[{\"function\":\"calendar\",\"what\":\"@property.day\"}," + NEXT + "]", null);
        // Still null: the list waits for the dialog to close before its next function.
        assertNull(PropertyManager.get("@property.next"));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is stored as 03, zero-padded like the day.
        picker.updateDate(2024, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();

        assertEquals("2024-03-05", PropertyManager.get("@property.day"));
        assertEquals(true, PropertyManager.get("@property.next"));
    }

    @Test
    public void cancelledCalendarStoresNothing() {
        Screens.start(new Intent(Intent.ACTION_MAIN));

        Screens.run("[{\"function\":\"calendar\",\"what\":\"@property.day\"}," + NEXT + "]", null);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();

        // The negative button stores no date, yet the list still goes on.
        assertNull(PropertyManager.get("@property.day"));
        assertEquals(true, PropertyManager.get("@property.next"));
    }

    @Test
    public void resizeScalesTheImageFileInPlace() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 200x100 JPEG, twice as wide as it is high.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // ImageUtil.resize keeps the proportions: the height is 100 x 100 / 200 = 50, and the
        // result is written back to the same file.
        Screens.run("[{\"function\":\"resize\",\"what\":\"" + image.getAbsolutePath() + "\",\"width\":100}," + NEXT + "]", null);

        Bitmap resized = BitmapFactory.decodeFile(image.getAbsolutePath());
        assertEquals(100, resized.getWidth());
        assertEquals(50, resized.getHeight());
        assertEquals(true, PropertyManager.get("@property.next"));

        PropertyManager.set("@property.width", "50");
        // The width may come from a property; its text 50 is taken as the width, giving 50x25.
        Screens.run("{\"function\":\"resize\",\"what\":\"" + image.getAbsolutePath() + "\",\"width\":\"@property.width\"}", null);
        assertEquals(50, BitmapFactory.decodeFile(image.getAbsolutePath()).getWidth());
    }

    @Test
    public void shotOfAnElementIsAnImageFile() {
        Main_wrapperActivity screen = Screens.start(new Intent(Intent.ACTION_MAIN));
        // Robolectric's WebView measures 0x0: give it the size that a device's layout would
        screen.findViewById(R.id.sc_app).setRight(320);
        screen.findViewById(R.id.sc_app).setBottom(400);

        // Reading this key produces the shot; the check is that it is a file Uri whose decoded
        // image has a positive width.
        Uri shot = (Uri) PropertyManager.get("@element.sc_app.shot");

        assertEquals("file", shot.getScheme());
        assertTrue(BitmapFactory.decodeFile(shot.getPath()).getWidth() > 0);
    }

    @Test
    public void trackWritesTheEventWithItsResolvedParameters() {
        PropertyManager.set("@property.station", "Radio Uno");
        // Parameters in parentheses are resolved through PropertyManager; AnalyticsManager.track
        // skips the function key and logs the event name first, then the other parameters as JSON.
        Screens.run("{\"function\":\"track\",\"event\":\"station_played\",\"station\":\"(@property.station)\"}", null);

        // Reads the first ANALYTICS log line, so nothing may log under that tag earlier in this
        // test.
        assertEquals("station_played {\"station\":\"Radio Uno\"}", ShadowLog.getLogsForTag("ANALYTICS").get(0).msg);
    }

    @Test
    public void loginNeedsTheRecordedPassword() {
        PropertyManager.set("@property.name", "ana");
        // Signup records the user under @cookie.user.
        Screens.run("{\"function\":\"signup\",\"user\":\"(@property.name)\",\"password\":\"secret\"}", null);
        assertEquals("ana", PropertyManager.get("@cookie.user"));

        Screens.run("{\"function\":\"logout\"}", null);
        // NEXT with an if on @cookie.user added; NEXT has one closing brace, so the replace
        // changes only its end.
        String whenAna = NEXT.replace("}", ",\"if\":{\"what\":\"@cookie.user\",\"is\":\"ana\"}}");
        Screens.run("{\"function\":\"login\",\"user\":\"ana\",\"password\":\"wrong\"}", null);
        Screens.run(whenAna, null);
        // A wrong password leaves no user logged in, so the conditional set is skipped.
        assertNull(PropertyManager.get("@cookie.user"));
        assertNull(PropertyManager.get("@property.next"));

        Screens.run("{\"function\":\"login\",\"user\":\"ana\",\"password\":\"secret\"}", null);
        Screens.run(whenAna, null);
        // With the recorded password the cookie names the user again and the set runs.
        assertEquals(true, PropertyManager.get("@property.next"));
    }
}
