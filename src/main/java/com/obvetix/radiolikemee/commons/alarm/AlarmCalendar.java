package com.obvetix.radiolikemee.commons.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.obvetix.radiolikemee.commons.oldAlarms.AlarmProvider;
import com.obvetix.radiolikemee.model.Alarm;
import com.obvetix.radiolikemee.services.AlarmReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The alarms' schedule in AlarmManager: one exact alarm per enabled alarm and weekday, under the
 * request code id + day that AlarmUtils.saveAlarm gives each weekday. A fired alarm reaches
 * AlarmReceiver with its request code.
 */
public class AlarmCalendar {

    public interface ScheduleCallback {
        void onScheduled();
    }

    public static void scheduleAlarms(Context context, Boolean replace) {
        scheduleAlarms(context, replace, null);
    }

    /**
     * Sets the next occurrence of every weekday of every enabled alarm. With replace, the stored
     * alarms' pending occurrences are cancelled first, so a switched-off alarm loses its schedule.
     */
    public static void scheduleAlarms(Context context, boolean replace, ScheduleCallback callback) {
        List<Alarm> alarms = AlarmUtils.loadAlarms(context);
        if (alarms != null) {
            if (replace) {
                cancelAlarms(context);
            }
            for (Alarm alarm : alarms) {
                if (alarm.isEnabled()) {
                    for (String day : alarm.getWeekdays()) {
                        int dayOfWeek = Integer.parseInt(day);
                        Calendar time = nextOccurrence(alarm.getHour(), alarm.getMinute(), dayOfWeek);
                        setAlarm(context, alarm.getId() + dayOfWeek, time.getTimeInMillis(), AlarmReceiver.ACTION_ALARM);
                    }
                }
            }
        }
        if (callback != null) {
            callback.onScheduled();
        }
    }

    /**
     * Cancels every stored alarm's occurrences before the stored list changes.
     */
    public static void prepareSchedule(Context context) {
        cancelAlarms(context);
    }

    public static void cancelAlarms(Context context) {
        List<Alarm> alarms = AlarmUtils.loadAlarms(context);
        if (alarms != null) {
            for (Alarm alarm : alarms) {
                removeFromCalendar(context, alarm);
            }
        }
    }

    public static void updateAlarms(Context context, boolean replace) {
        scheduleAlarms(context, replace, null);
    }

    public static void removeFromCalendar(Context context, Alarm alarm) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (Integer requestCode : alarm.getRequestCodes()) {
            alarmManager.cancel(pendingIntent(context, requestCode, AlarmReceiver.ACTION_ALARM));
        }
    }

    /**
     * The earliest moment after now at hour:minute on one of the weekdays (Calendar.DAY_OF_WEEK
     * numbers as strings), or null without weekdays.
     */
    public static Calendar nextOccurrence(int hour, int minute, ArrayList<String> weekdays) {
        Calendar next = null;
        if (weekdays != null) {
            for (String day : weekdays) {
                Calendar time = nextOccurrence(hour, minute, Integer.parseInt(day));
                if (next == null || time.before(next)) {
                    next = time;
                }
            }
        }
        return next;
    }

    static Calendar nextOccurrence(int hour, int minute, int dayOfWeek) {
        Calendar now = Calendar.getInstance();
        Calendar time = (Calendar) now.clone();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        int days = (dayOfWeek - now.get(Calendar.DAY_OF_WEEK) + 7) % 7;
        time.add(Calendar.DAY_OF_YEAR, days);
        if (!time.after(now)) {
            time.add(Calendar.DAY_OF_YEAR, 7);
        }
        return time;
    }

    /**
     * Switches the old alarm system (its provider) on or off; the migrator switches it off once its
     * alarms are imported.
     */
    public static void setEnabled(Context context, boolean enabled) {
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, AlarmProvider.class),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    static void setAlarm(Context context, int requestCode, long triggerAtMillis, String action) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis,
                pendingIntent(context, requestCode, action));
    }

    static PendingIntent pendingIntent(Context context, int requestCode, String action) {
        Intent intent = new Intent(context, AlarmReceiver.class).setAction(action)
                .putExtra(AlarmReceiver.EXTRA_REQUEST_CODE, requestCode);
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
