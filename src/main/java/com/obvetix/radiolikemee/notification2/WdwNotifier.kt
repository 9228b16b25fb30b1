/*
 * Builds the high-priority location notification posted on wdw_channel. On Android 8.0 and later
 * it first registers that channel with the system, because a notification without a registered
 * channel is not shown there.
 */
package com.obvetix.radiolikemee.notification2

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import de.antennemv.extra.R

class WdwNotifier(private val context: Context) {
    /**
     * Creates the channel and builds the location notification
     */
    private fun buildNotification() = NotificationCompat.Builder(context, "wdw_channel")
        .setSmallIcon(R.drawable.ic_stat_notification_wdw)
        .setContentTitle(context.getString(R.string.bwdw_notification_location_title))
        .setContentText(context.getString(R.string.bwdw_notification_location_desc))
        .setPriority(NotificationCompat.PRIORITY_HIGH).apply {
            // Runs inside apply before build(), so the channel exists by the time the notification
            // is used; it runs again on every getNotification call.
            createNotificationChannel()

        }.build()

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.app_name)
            val importance = NotificationManager.IMPORTANCE_HIGH
            // The id must equal the one passed to the builder above.
            val channel = NotificationChannel("wdw_channel", name, importance)
            // Register the channel with the system
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun getNotification(): Notification {
        return buildNotification()
    }
}
