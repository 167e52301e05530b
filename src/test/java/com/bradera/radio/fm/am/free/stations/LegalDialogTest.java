/*
 * Checks the dialog that Main_wrapperActivity shows at launch: its title, both button labels and
 * the page its WebView loads, then what each button does and what a popup of an unknown dialog
 * does. Every test starts the app with Screens.start, which runs the launcher and then the
 * activity it asks for, and finds the open dialog through dialogOf. Each click is followed by
 * Screens.idle so that work posted to the main looper has run before anything is asserted.
 */
package com.bradera.radio.fm.am.free.stations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.ralrorio.baseproject.gui.activities.Main_wrapperActivity;
import com.ralrorio.baseproject.gui.dialogs.Main_dialogDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LegalDialogTest {

    /**
     * Walks the activity's fragments and returns the dialog of the first Main_dialogDialogFragment
     * whose isActive flag is set, or null when there is none. A dialog fragment that is still
     * attached but inactive therefore counts as no dialog, which is how the tests check that a
     * dialog has gone.
     */
    static AlertDialog dialogOf(Main_wrapperActivity screen) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Main_dialogDialogFragment && ((Main_dialogDialogFragment) fragment).isActive) {
                return (AlertDialog) ((Main_dialogDialogFragment) fragment).getDialog();
            }
        }
        return null;
    }

    @Test
    public void legalDialogIsShownUntilAccepted() {
        Main_wrapperActivity screen = Screens.start(new Intent(Intent.ACTION_MAIN));
        AlertDialog dialog = dialogOf(screen);

        assertTrue(dialog.isShowing());
        // The title is read from the appcompat alert title view, so this assertion depends on the
        // dialog being an appcompat AlertDialog with the standard layout.
        assertEquals(screen.getString(R.string.main_dialog__title), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(screen.getString(R.string.main_dialog__pos_label), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(screen.getString(R.string.main_dialog__neg_label), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        WebView legal = dialog.findViewById(R.id.component1620234690152);
        // The URL is compared whole, query included, so any change to the legal page address or
        // its lang parameter fails here.
        assertEquals("https://legal.example/reader.php?lang=en", shadowOf(legal).getLastLoadedUrl());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();

        // After accepting, a goto is run with the activity as caller; the test then expects the
        // page switch and no active dialog left.
        Screens.run("{\"function\":\"goto\",\"view\":\"main_view\"}", screen);
        assertEquals("main_view", screen.getPage().getName());
        assertEquals(null, dialogOf(screen));
    }

    @Test
    public void declineLeaves() {
        Main_wrapperActivity screen = Screens.start(new Intent(Intent.ACTION_MAIN));

        // If no active dialog were found, dialogOf would return null and this line would fail with
        // a NullPointerException, not an assertion error.
        dialogOf(screen).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();

        assertTrue(screen.isFinishing());
    }

    @Test
    public void popupOfANameWithoutDialogShowsNothing() {
        Main_wrapperActivity screen = Screens.start(new Intent(Intent.ACTION_MAIN));
        // The launch dialog is accepted first, so any active dialog found after the popup could
        // only have come from that popup.
        dialogOf(screen).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();

        Screens.run("{\"function\":\"popup\",\"dialog\":\"no_dialog\"}", screen);

        assertEquals(null, dialogOf(screen));
        assertEquals("main_view", screen.getPage().getName());
    }
}
