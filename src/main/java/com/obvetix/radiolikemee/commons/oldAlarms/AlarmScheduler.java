/*
 * Puts an old-format alarm into AlarmManager or takes it out. scheduleAlarm works out the next
 * time from the alarm's hour, minute and day flags, then either sets an exact wake-up broadcast or
 * cancels the pending one when the alarm can't or shouldn't fire. Both paths build the
 * PendingIntent from the same package-bound action, with the row id as request code, so a cancel
 * finds what a schedule set. One instance per process holds the application context.
 */
package com.obvetix.radiolikemee.commons.oldAlarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.obvetix.radiolikemee.model.AlarmVo;

import java.util.Calendar;

/**
 * The old alarm system's scheduler: the next occurrence of an active old alarm in AlarmManager
 * (a broadcast naming its intentClassName, with its payload), under the alarm's row id.
 */
public class AlarmScheduler {

    public static final String ACTION_OLD_ALARM = "com.obvetix.radiolikemee.commons.oldAlarms.ACTION_ALARM";
    public static final String EXTRA_CLASS_NAME = "intentClassName";
    public static final String EXTRA_PAYLOAD = "payload";

    private final Context context;

    private AlarmScheduler(Context context) {
        // The application context is kept, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public static class AlarmSchedulerHolder {
        private static AlarmScheduler instance;

        public static synchronized AlarmScheduler getInstance(Context context) {
            if (instance == null) {
                instance = new AlarmScheduler(context);
            }
            return instance;
        }
    }

    public void scheduleAlarm(AlarmVo alarm) {
        if (alarm == null) {
            return;
        }
        Calendar next = nextOccurrence(alarm);
        // An inactive alarm, a missing target class or no upcoming time each clear any earlier
        // schedule instead of leaving it to fire.
        if (next == null || !Boolean.TRUE.equals(alarm.getActive()) || alarm.getIntentClassName() == null) {
            cancelAlarm(alarm.getId());
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(),
                pendingIntent(alarm.getId(), alarm.getIntentClassName(), alarm.getPayload()));
    }

    public void cancelAlarm(long alarmId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_NO_CREATE only looks up an existing PendingIntent. Intent matching ignores extras,
        // so the bare intent finds one that was set with a class name and payload.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) alarmId, alarmIntent(),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    private PendingIntent pendingIntent(long alarmId, String className, String payload) {
        Intent intent = alarmIntent().putExtra(EXTRA_CLASS_NAME, className).putExtra(EXTRA_PAYLOAD, payload);
        return PendingIntent.getBroadcast(context, (int) alarmId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private Intent alarmIntent() {
        // setPackage keeps the implicit broadcast within this app.
        return new Intent(ACTION_OLD_ALARM).setPackage(context.getPackageName());
    }

    /**
     * The next time at repeatingHour:repeatingMinute on a flagged day (bit n = Calendar day n + 2,
     * bit 6 = Sunday), or null without a time or days.
     */
    static Calendar nextOccurrence(AlarmVo alarm) {
        if (alarm.getRepeatingHour() == null || alarm.getRepeatingMinute() == null) {
            return null;
        }
        Calendar now = Calendar.getInstance();
        // Checks today and the seven days after it; day 7 covers an alarm flagged only for today
        // whose time has already passed.
        for (int i = 0; i <= 7; i++) {
            Calendar time = (Calendar) now.clone();
            time.add(Calendar.DAY_OF_YEAR, i);
            time.set(Calendar.HOUR_OF_DAY, alarm.getRepeatingHour());
            time.set(Calendar.MINUTE, alarm.getRepeatingMinute());
            time.set(Calendar.SECOND, 0);
            time.set(Calendar.MILLISECOND, 0);
            // Maps Calendar's Sunday=1..Saturday=7 onto bits Monday=0..Sunday=6: Monday (2) gives
            // (2+5)%7=0, and Sunday (1) gives (1+5)%7=6.
            int bit = (time.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            // Flags of 0 never match, so such an alarm ends with null and is cancelled.
            if ((alarm.getDaysOfWeekFlags() & (1L << bit)) != 0 && time.after(now)) {
                return time;
            }
        }
        return null;
    }
}
