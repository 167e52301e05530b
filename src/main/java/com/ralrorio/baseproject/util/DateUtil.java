/*
 * Opens a date picker that starts on today. A picked date is stored in the property whose name is
 * resolved from the function's "what" entry through PropertyManager.getKey. Both a pick and a
 * cancel call event.prepareNextFunction, so the event's sequence moves on either way.
 */
package com.ralrorio.baseproject.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.ralrorio.baseproject.app.Event;
import com.ralrorio.baseproject.app.data.PropertyManager;
import com.bradera.radio.fm.am.free.stations.CustomApplication;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.Locale;

public class DateUtil {

    /**
     * Shows a date picker; the picked date goes as yyyy-MM-dd into the property named by "what".
     * The event goes on after a pick or a cancel.
     */
    public static void showCalendarDialog(Context context, final JSONObject function, final Event event) {
        // The dialog needs an Activity. Any other context is swapped for CustomApplication's
        // current activity, which is then also used to resolve "what".
        final Context owner = context instanceof Activity ? context : CustomApplication.instance.currentActivity;
        final Calendar today = Calendar.getInstance();
        final DatePickerDialog dialog = new DatePickerDialog(owner, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, final int year, final int month, final int day) {
                PropertyManager.getKey(function.optString("what"), owner, new PropertyManager.PropertyListener() {
                    @Override
                    public void onPropertyReady(String key, Object what) {
                        // DatePicker months count from zero, hence month + 1: month 0 and day 5
                        // print as "01" and "05". Locale.US keeps the digits ASCII.
                        PropertyManager.set(what.toString(), String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
                    }
                }, "what");
                // The event goes on right after getKey is called, not from inside its listener.
                event.prepareNextFunction();
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // Without this, dismissing the dialog without a pick would leave the event waiting.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                event.prepareNextFunction();
            }
        });
        dialog.show();
    }
}
