/*
 * Shows a MessageDialog of type 1 in a bare activity and checks its text. It then lets three
 * seconds of app time pass and expects the dialog gone and its listener called with the same type.
 */
package com.obvetix.radiolikemee.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obvetix.radiolikemee.TestSupport;

import de.antennemv.extra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** The full-screen message shows its text and closes by itself after three seconds, telling its listener. */
@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {

    @Test
    public void showsTheMessageAndClosesAfterThreeSeconds() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // -1 marks that the listener has not run yet, and a call with type 1 replaces it.
        int[] dismissedType = {-1};
        MessageDialog dialog = MessageDialog.newInstance(1, "Alarm saved").setDismissListener((d, type) -> dismissedType[0] = type);
        dialog.show(activity.getSupportFragmentManager(), "message");
        // Idling commits the show so the dialog's view exists.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alarm saved", ((TextView) dialog.requireView().findViewById(R.id.custom_dialog_message)).getText().toString());
        assertTrue(dialog.getDialog().isShowing());

        TestSupport.runFor(3000);
        // After dismissal getDialog may already be null, so the check accepts either no dialog or
        // one that is not showing.
        assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
        assertEquals(1, dismissedType[0]);
    }
}
