/*
 * Rings an alarm as a foreground service. handleAlarm looks the alarm up by request code, keeps
 * that code in a static field and starts the service. onStartCommand looks the alarm up again,
 * posts the notification in the foreground, and starts looping playback and, when asked,
 * vibration. stopAlarm and snoozeAlarm clear the static code and stop the service, whose onDestroy
 * releases the player and cancels vibration. A snooze books an exact wake-up broadcast that leads
 * back to handleAlarm, and stop and snooze each send a broadcast limited to this app's package.
 */
package com.obvetix.radiolikemee.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.core.content.ContextCompat;

import com.obvetix.radiolikemee.commons.alarm.AlarmCalendar;
import com.obvetix.radiolikemee.commons.alarm.AlarmDataStore;
import com.obvetix.radiolikemee.commons.alarm.AlarmUtils;
import com.obvetix.radiolikemee.commons.alarm.NotificationSoundResolver;
import com.obvetix.radiolikemee.model.Alarm;
import com.obvetix.radiolikemee.notification.AlarmNotification;

/**
 * Rings an alarm: a foreground service that posts the alarm notification, plays the alarm's
 * channel (radio alarm) or tone (tone alarm) at the alarm's volume and vibrates when set, until
 * stopAlarm or snoozeAlarm. Snoozing rings the same alarm again after SNOOZE_MINUTES.
 */
public class AlarmService extends Service {

    public static final String ACTION_ALARM_STOPPED = "com.obvetix.radiolikemee.services.ACTION_ALARM_STOPPED";
    public static final String ACTION_ALARM_SNOOZED = "com.obvetix.radiolikemee.services.ACTION_ALARM_SNOOZED";
    /**
     * Snooze delay: 5 × 60 × 1000 = 300000 ms after the snooze tap.
     */
    public static final int SNOOZE_MINUTES = 5;
    static final int NOTIFICATION_ID = 4711;
    /**
     * Vibration timing in ms: start at once, vibrate 800, pause 800; the pattern repeats from
     * index 0.
     */
    private static final long[] VIBRATION_PATTERN = {0, 800, 800};

    /** Request code of the ringing alarm, 0 when none rings. */
    private static int ringingRequestCode;

    private MediaPlayer player;
    private Vibrator vibrator;

    /**
     * An alarm's occurrence is due: rings the alarm with this request code when it is stored and
     * enabled, and sets its next occurrences.
     */
    public static void handleAlarm(Context context, int requestCode) {
        Alarm alarm = AlarmUtils.findAlarmByRequestCode(context, requestCode);
        if (alarm == null || !alarm.isEnabled()) {
            return;
        }
        // Kept so snoozeAlarm knows which alarm to book again, and so onStartCommand can use it
        // when started without an intent.
        ringingRequestCode = requestCode;
        Intent intent = new Intent(context, AlarmService.class).putExtra(AlarmReceiver.EXTRA_REQUEST_CODE, requestCode);
        // A service started this way must call startForeground shortly after; onStartCommand does
        // so before playing.
        ContextCompat.startForegroundService(context, intent);
        AlarmCalendar.scheduleAlarms(context, false, null);
    }

    public static void stopAlarm(Context context) {
        ringingRequestCode = 0;
        context.stopService(new Intent(context, AlarmService.class));
        context.sendBroadcast(new Intent(ACTION_ALARM_STOPPED).setPackage(context.getPackageName()));
    }

    /**
     * Ends the ringing and rings the same alarm again after SNOOZE_MINUTES.
     */
    public static void snoozeAlarm(Context context) {
        // Read before clearing. When nothing rings (code 0), the service is still stopped and the
        // broadcast sent, but no snooze is booked.
        int requestCode = ringingRequestCode;
        ringingRequestCode = 0;
        context.stopService(new Intent(context, AlarmService.class));
        if (requestCode != 0) {
            Intent intent = new Intent(context, AlarmReceiver.class).setAction(AlarmReceiver.ACTION_SNOOZE_OVER)
                    .putExtra(AlarmReceiver.EXTRA_REQUEST_CODE, requestCode);
            // The alarm's request code and the same action identify one PendingIntent. Snoozing
            // twice therefore updates it, and AlarmManager replaces the earlier snooze instead of
            // adding another.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // An exact wall-clock time that wakes the device and fires even in Doze; a snooze at
            // 07:00:00 rings at 07:05:00.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + SNOOZE_MINUTES * 60 * 1000L, pendingIntent);
        }
        context.sendBroadcast(new Intent(ACTION_ALARM_SNOOZED).setPackage(context.getPackageName()));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent falls back to the code of the ringing alarm.
        Alarm alarm = AlarmUtils.findAlarmByRequestCode(this,
                intent != null ? intent.getIntExtra(AlarmReceiver.EXTRA_REQUEST_CODE, 0) : ringingRequestCode);
        if (alarm == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 the foreground type names media playback, matching the looping
            // player.
            startForeground(NOTIFICATION_ID, new AlarmNotification(this, alarm).build(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(NOTIFICATION_ID, new AlarmNotification(this, alarm).build());
        }
        play(alarm);
        // A null vibrate setting counts as off.
        if (Boolean.TRUE.equals(alarm.getVibrate())) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createWaveform(VIBRATION_PATTERN, 0));
            } else {
                vibrator.vibrate(VIBRATION_PATTERN, 0);
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * A radio alarm plays its channel's stream (the alarm's stream, else the stream kept in
     * AlarmDataStore); a tone alarm, or a radio alarm without a stream, plays its raw tone.
     */
    private void play(Alarm alarm) {
        // Drops any player from an earlier start so that two never play together.
        releasePlayer();
        String streamUrl = alarm.getStreamUrl() != null ? alarm.getStreamUrl() : new AlarmDataStore(this).getServiceUrl();
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        player.setLooping(true);
        try {
            // Alarm type 0 with a stream plays the stream. Otherwise it plays the resource
            // NotificationSoundResolver finds for the tone's sound, or else for the alarm's sound
            // name.
            if (alarm.getAlarmType() == 0 && streamUrl != null) {
                player.setDataSource(this, Uri.parse(streamUrl));
            } else {
                String sound = alarm.getTone() != null ? alarm.getTone().getSound() : alarm.getSoundName();
                player.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/"
                        + NotificationSoundResolver.soundResourceId(this, sound)));
            }
            if (alarm.getVolume() != null) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // setVolume takes 0 to 1 relative to the stream volume; a stored volume of 10 with
                // a maximum of 15 gives about 0.67 on both channels.
                float max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                player.setVolume(alarm.getVolume() / max, alarm.getVolume() / max);
            }
            // prepareAsync returns at once, and start runs when the source is ready, which for a
            // stream means after buffering.
            player.setOnPreparedListener(MediaPlayer::start);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        if (vibrator != null) {
            vibrator.cancel();
        }
        // Also removes the alarm notification.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
