/*
 * Builds the notification shown when an alarm fires, on a high-importance channel that build()
 * creates first. Tapping the notification opens AlarmActivity with the alarm attached, and so does
 * the full-screen intent. Stop and snooze are broadcasts limited to this app's package, and snooze
 * appears only when the alarm allows it.
 */
package com.obvetix.radiolikemee.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.obvetix.radiolikemee.commons.alarm.AlarmUtils
import com.obvetix.radiolikemee.model.Alarm
import com.obvetix.radiolikemee.ui.screens.alarm.AlarmActivity

import de.antennemv.extra.R

/**
 * Each instance serves one alarm, and all four PendingIntents are created when the instance is
 * constructed.
 */
class AlarmNotification(private val context: Context, private val alarm: Alarm) {

    companion object {
        const val CHANNEL_ID = "alarm_trigger_channel"
        /**
         * This is the extra key under which the alarm is stored in both AlarmActivity intents.
         */
        const val ARG_ALARM = "ARG_ALARM"
        const val ACTION_STOP = "com.obvetix.radiolikemee.notification.ACTION_STOP"
        const val ACTION_SNOOZE = "com.obvetix.radiolikemee.notification.ACTION_SNOOZE"
    }

    /**
     * contentIntent and fullScreenIntent wrap equal intents, so their different request codes (1
     * and 4) are what keep them separate PendingIntents. With fixed codes and FLAG_UPDATE_CURRENT,
     * a later instance for another alarm replaces the extras of the existing ones.
     */
    private val contentIntent = Intent(context, AlarmActivity::class.java).apply {
        putExtra(ARG_ALARM, alarm)
    }.let {
        PendingIntent.getActivity(context, 1, it, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * setPackage turns the action broadcast into one that only this app's receivers get.
     */
    private val stopIntent = Intent(ACTION_STOP).setPackage(context.packageName)
        .let { PendingIntent.getBroadcast(context, 2, it, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE) }

    private val snoozeIntent = Intent(ACTION_SNOOZE).setPackage(context.packageName)
        .let { PendingIntent.getBroadcast(context, 3, it, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE) }

    private val fullScreenIntent = Intent(context, AlarmActivity::class.java).apply {
        putExtra(ARG_ALARM, alarm)
    }.let {
        PendingIntent.getActivity(context, 4, it, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    private fun createChannel() {
        // Notification channels exist only from API 26 on. Older versions ignore the channel id
        // given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.app_name)
            val channel = NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH)
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun build(): Notification {
        // Creating a channel whose id already exists does not reset its importance, so calling
        // this on every build is harmless.
        createChannel()
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
        builder.setSmallIcon(R.drawable.ic_push_notification_white)
            .setContentIntent(contentIntent)
            .setContentTitle(AlarmUtils.buildNotificationTitle(context, alarm))
            .setContentText(context.getString(R.string.alarm_notification_text))
            .addAction(R.drawable.ic_stop_alarm, context.getString(R.string.alarm_notification_stop_button), stopIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setFullScreenIntent(fullScreenIntent, true)

        // snoozeEnabled is nullable, and only an explicit true adds Snooze. The Stop action is
        // always present.
        if (alarm.snoozeEnabled == true) {
            builder.addAction(
                R.drawable.ic_snooze_alarm,
                context.getString(R.string.alarm_notification_snooze_button),
                snoozeIntent
            )
        }

        return builder.build()
    }
}
