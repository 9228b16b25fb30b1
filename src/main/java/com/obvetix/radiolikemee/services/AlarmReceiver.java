package com.obvetix.radiolikemee.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvetix.radiolikemee.notification.AlarmNotification;

/**
 * Reached by AlarmManager when an alarm or a snooze is due (with the alarm's request code) and by
 * the alarm notification's stop and snooze actions.
 */
public class AlarmReceiver extends BroadcastReceiver {

    public static final String ACTION_ALARM = "com.obvetix.radiolikemee.services.ACTION_ALARM";
    public static final String ACTION_SNOOZE_OVER = "com.obvetix.radiolikemee.services.ACTION_SNOOZE_OVER";
    public static final String EXTRA_REQUEST_CODE = "requestCode";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case ACTION_ALARM:
            case ACTION_SNOOZE_OVER:
                AlarmService.handleAlarm(context, intent.getIntExtra(EXTRA_REQUEST_CODE, 0));
                break;
            case AlarmNotification.ACTION_STOP:
                AlarmService.stopAlarm(context);
                break;
            case AlarmNotification.ACTION_SNOOZE:
                AlarmService.snoozeAlarm(context);
                break;
        }
    }
}
