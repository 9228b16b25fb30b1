/*
 * Checks that DialogHelper's dialog connects its two buttons to the callback. show builds the
 * dialog fragment under a tag, forces the transaction through and returns the AlertDialog, and the
 * test clicks positive on one dialog and negative on a second. Both callbacks append to one log,
 * so their order is checked as well.
 */
package com.obvetix.radiolikemee.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    /**
     * Each callback appends its name here.
     */
    private final StringBuilder calls = new StringBuilder();

    private AlertDialog show(FragmentActivity activity, String tag) {
        DialogHelper.showDialog(activity.getSupportFragmentManager(), android.R.string.dialog_alert_title, "message",
                android.R.string.ok, android.R.string.cancel, new DialogCallback() {
                    @Override
                    public void onPositive() {
                        calls.append("positive;");
                    }

                    @Override
                    public void onNegative() {
                        calls.append("negative;");
                    }
                }, false, tag);
        // Runs the pending show transaction now, so the tagged fragment and its dialog exist
        // before they are looked up.
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(fragment);
        return (AlertDialog) fragment.getDialog();
    }

    @Test
    public void buttonsReachTheirCallbacks() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // Two tags give two separate dialogs, one for each button.
        show(activity, "first").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        show(activity, "second").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs anything the clicks posted before the log is read.
        ShadowLooper.idleMainLooper();
        assertEquals("positive;negative;", calls.toString());
    }
}
