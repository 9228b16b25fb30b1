/*
 * Starts WdwLocationService with fine location granted and checks that it runs in the foreground
 * under its location notification. It then registers a receiver with AlertReceiverRegistry in a
 * bare AppCompatActivity, raises a warning through WarningProvider and checks that WdwAlertDialog
 * appears with its pager. The test expects raise to return true while the service exists and false
 * once the service is destroyed.
 */
package com.obvetix.radiolikemee.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.obvetix.radiolikemee.notification2.AlertReceiverRegistry;
import com.obvetix.radiolikemee.ui.dialogs.WdwAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;

import de.antennemv.extra.R;
import wdw.provider.WarningProvider;

@RunWith(RobolectricTestRunner.class)
public class WdwLocationServiceTest {

    @Test
    public void serviceRunsInForegroundAndItsAlertShowsTheDialog() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before create, because the foreground notification is asserted
        // straight after create.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ServiceController<WdwLocationService> service = Robolectric.buildService(WdwLocationService.class).create();
        ShadowService shadow = Shadows.shadowOf(service.get());
        assertEquals(WdwLocationService.NOTIFICATION_ID, shadow.getLastForegroundNotificationId());
        assertEquals(app.getString(R.string.bwdw_notification_location_title),
                Shadows.shadowOf(shadow.getLastForegroundNotification()).getContentTitle());

        // A screen shows each alert as MainActivity does.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The app theme is applied so the dialog inflates with the app's styles rather than the
        // bare activity's.
        activity.setTheme(R.style.AppTheme);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast's action string becomes the dialog's argument. The tag is the one
                // looked up below.
                WdwAlertDialog.newInstance(intent.getAction()).show(activity.getSupportFragmentManager(), "WWD_ALERT_DIALOG");
            }
        };
        AlertReceiverRegistry.register(activity, receiver);
        assertTrue(WarningProvider.raise(true));
        // Idling delivers the broadcast and commits the dialog's fragment transaction before the
        // lookup.
        ShadowLooper.idleMainLooper();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("WWD_ALERT_DIALOG");
        assertNotNull(dialog);
        // requireView proves the dialog built its view, including pagerSlider.
        assertNotNull(dialog.requireView().findViewById(R.id.pagerSlider));

        service.destroy();
        // With the service destroyed, raise is expected to return false.
        assertFalse(WarningProvider.raise(false));
    }
}
