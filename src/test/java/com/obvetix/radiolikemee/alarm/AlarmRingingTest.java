/*
 * Saves alarms through AlarmUtils and AlarmCalendar, then plays the system's part with
 * Robolectric. It picks the scheduled AlarmManager entry due at a given time, fires it, idles the
 * main looper, and builds AlarmService from the service intent that firing queued. Each test keeps
 * that order (save, fire, run the service) because each step consumes what the one before left
 * behind: first the schedule, then the queued service start. The checks cover the notification's
 * actions, the full-screen alarm activity, the media player's data source, snoozing, a
 * switched-off alarm and the weekday schedule.
 */
package com.obvetix.radiolikemee.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.obvetix.radiolikemee.commons.alarm.AlarmCalendar;
import com.obvetix.radiolikemee.commons.alarm.AlarmUtils;
import com.obvetix.radiolikemee.model.Alarm;
import com.obvetix.radiolikemee.services.AlarmService;
import com.obvetix.radiolikemee.ui.intro.IntroActivity;
import com.obvetix.radiolikemee.ui.screens.alarm.AlarmActivity;

import de.antennemv.extra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * An alarm stored and scheduled as the set-alarm screen does it rings when its time comes. The
 * schedule is AlarmManager's (RTC, wall clock): the test checks the next trigger time and fires
 * that alarm as the system does when the clock reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmRingingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The shadow of the application's AlarmManager holds the alarms the app scheduled, and it is
     * the only place these tests read the schedule from.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Fires the scheduled alarm that is due at the given time; there must be one. */
    private void fireAt(long triggerAtMs, long toleranceMs) {
        // When several entries fall within the tolerance, the loop keeps the last one listed, not
        // the nearest one.
        ShadowAlarmManager.ScheduledAlarm due = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // A tolerance of 0 demands the exact millisecond. The snooze test passes 5000 because
            // its expected time is computed from the clock after the snooze call, not by the app.
            if (Math.abs(alarm.getTriggerAtMs() - triggerAtMs) <= toleranceMs) {
                due = alarm;
            }
        }
        assertNotNull("an alarm is due at that time", due);
        alarms().fireAlarm(due);
        // Firing only posts work to the main looper. Idling it runs that work, so the service
        // start is queued before runStartedService looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String hoursAndMinutes(Calendar now) {
        // Zero-padded, so 7:05 gives "07:05", which is the format the alarm screen's time view is
        // compared with.
        return String.format(Locale.getDefault(), "%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }

    private static long onTheMinute(Calendar at) {
        // Works on a clone, so the caller's Calendar keeps its seconds. An alarm stores only hour
        // and minute, so for example 08:31:42.517 becomes 08:31:00.000, the trigger time
        // AlarmManager should hold.
        Calendar time = (Calendar) at.clone();
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }

    /** A tone alarm, or with a stream URL a radio alarm. */
    private Alarm saveAlarm(Calendar at, boolean enabled, String streamUrl) {
        Alarm alarm = new Alarm();
        alarm.setHour(at.get(Calendar.HOUR_OF_DAY));
        alarm.setMinute(at.get(Calendar.MINUTE));
        // Weekdays are stored as Calendar.DAY_OF_WEEK numbers in string form, so a Monday gives
        // "2". The day is read after minutesFromNow shifted the time, so an alarm pushed past
        // midnight gets the next day.
        alarm.setWeekdays(new ArrayList<>(Collections.singletonList(String.valueOf(at.get(Calendar.DAY_OF_WEEK)))));
        // A null stream URL makes alarm type 1 (tone); any URL makes type 0.
        alarm.setAlarmType(streamUrl == null ? 1 : 0);
        alarm.setStreamUrl(streamUrl);
        alarm.setEnabled(enabled);
        alarm.setSnoozeEnabled(true);
        alarm.setVibrate(true);
        alarm.setVolume(5);
        alarm.setPersonalName("Anna");
        AlarmUtils.saveAlarm(app, alarm, null);
        // The tests read the AlarmManager schedule straight after this call. A disabled alarm
        // leaves that schedule empty, as switchedOffAlarmDoesNotRing checks.
        AlarmCalendar.updateAlarms(app, true);
        return alarm;
    }

    private static Calendar minutesFromNow(int minutes) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutes);
        return at;
    }

    /** Runs the started alarm service as the system would and returns its notification. */
    private Notification runStartedService() {
        // getNextStartedService removes the intent it returns from the shadow's queue, so each
        // start can be taken only once and a later call sees only newer starts.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the alarm service was started", started);
        // startCommand(0, 1) delivers the intent with no flags and start id 1, as the first start
        // of a service would arrive.
        AlarmService service = Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1).get();
        // This is the notification the service passed when it went into the foreground, which is
        // where the stop and snooze actions live.
        return shadowOf(service).getLastForegroundNotification();
    }

    @Test
    public void alarmAMinuteAheadRingsWithStopAndSnoozeAndShowsTheAlarmScreen() {
        Calendar at = minutesFromNow(1);
        saveAlarm(at, true, null);
        fireAt(onTheMinute(at), 0);

        Notification notification = runStartedService();
        // Exactly two actions, with stop first and snooze second; the titles below are checked by
        // position.
        assertEquals(2, notification.actions.length);
        assertEquals(app.getString(R.string.alarm_notification_stop_button), notification.actions[0].title.toString());
        assertEquals(app.getString(R.string.alarm_notification_snooze_button), notification.actions[1].title.toString());

        // The keyguard is locked before the alarm screen opens, so the screen is tested as it
        // comes up over a locked phone.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        // The shadow of the full-screen PendingIntent yields the Intent it wraps, which is then
        // used to start AlarmActivity directly.
        Intent screen = shadowOf(notification.fullScreenIntent).getSavedIntent();
        String before = hoursAndMinutes(Calendar.getInstance());
        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class, screen).setup().get();
        // The screen shows the time of the day, which may have turned to the next minute while it opened.
        String shown = ((TextView) activity.findViewById(R.id.time_alarm_preview)).getText().toString();
        assertTrue(shown, shown.equals(before) || shown.equals(hoursAndMinutes(Calendar.getInstance())));
        // The welcome text ends with the personal name that saveAlarm stored.
        assertTrue(((TextView) activity.findViewById(R.id.welcome_message_alarm_preview)).getText().toString().endsWith(" Anna"));

        // Stop ends the ringing and opens the app.
        activity.findViewById(R.id.stop_button_alarm_preview).performClick();
        // Tapping stop must both stop AlarmService and start IntroActivity; each queue is read
        // once.
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(IntroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRadioAlarmPlaysItsChannelsStream() {
        List<DataSource> played = new ArrayList<>();
        // Robolectric asks this provider once for each data source a MediaPlayer is given. Each
        // request is recorded and answered as 60 seconds of media with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(60_000, 0);
        });
        Calendar at = minutesFromNow(1);
        saveAlarm(at, true, "http://localhost/audio/stream/80s-hq.wav");
        fireAt(onTheMinute(at), 0);
        runStartedService();
        // Exactly one source was played, and it is the alarm's stream URL, so nothing such as a
        // fallback tone was played before or besides it.
        assertEquals(List.of(DataSource.toDataSource(app, Uri.parse("http://localhost/audio/stream/80s-hq.wav"))), played);
    }

    @Test
    public void snoozeRingsAgainAfterTheSnoozeTime() {
        Calendar at = minutesFromNow(1);
        saveAlarm(at, true, null);
        fireAt(onTheMinute(at), 0);
        runStartedService();

        AlarmService.snoozeAlarm(app);
        // runStartedService already took the first start, so null here means that snoozing starts
        // no service at once.
        assertNull(shadowOf(app).getNextStartedService());
        // The repeat is due SNOOZE_MINUTES after the snooze call. The 5-second tolerance absorbs
        // the time between that call and this clock reading.
        fireAt(System.currentTimeMillis() + AlarmService.SNOOZE_MINUTES * 60 * 1000L, 5000);
        runStartedService();
    }

    @Test
    public void switchedOffAlarmDoesNotRing() {
        Alarm alarm = saveAlarm(minutesFromNow(1), false, null);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // A disabled alarm is not scheduled, and even when it is handed to handleAlarm by its
        // first request code, no service is started.
        AlarmService.handleAlarm(app, alarm.getRequestCodes().get(0));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void weekdayAlarmIsNextSetForItsNextWeekday() {
        // 2 × 24 × 60 = 2880 minutes, which is the same time of day two days on and sets that day
        // as the only weekday.
        Calendar inTwoDays = minutesFromNow(2 * 24 * 60);
        saveAlarm(inTwoDays, true, null);

        // With one weekday there is one AlarmManager entry, due on that day's minute rather than
        // on any day before it.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(onTheMinute(inTwoDays), alarms().peekNextScheduledAlarm().getTriggerAtMs());
    }
}
