/*
 * Turns a pushed deeplink into a CommandNew and offers it to the app in an ordered broadcast
 * before showing anything. A notification is posted only when no receiver claims the command.
 * Tapping that notification starts IntroActivity in a fresh task with the command attached.
 */
package com.obvetix.radiolikemee.notification

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat

import com.obvetix.radiolikemee.model.CommandNew
import com.obvetix.radiolikemee.model.CommandParser
import com.obvetix.radiolikemee.ui.intro.IntroActivity

import de.antennemv.extra.R

class NotificationsHandler(private val context: Context) {

    companion object {
        private const val ACTION_COMMAND = "action_command"
        /**
         * The same key carries the command in the broadcast and in the notification's activity
         * intent.
         */
        private const val ARG_COMMAND_NEW = "command_new"
        private const val CHANNEL_02_ID = "regiocast_channel_02"
    }

    /**
     * A null deeplink does nothing: no broadcast is sent and no notification is shown.
     */
    fun handleDeeplink(id: String?, deeplink: String?) {
        deeplink?.let {
            val commandNew = CommandParser.parse(Uri.parse(it), id, true)
            val intent = Intent(ACTION_COMMAND).apply { putExtra(ARG_COMMAND_NEW, commandNew) }
            // A notification is shown only if no receiver marked the command as processed
            context.sendOrderedBroadcast(intent, null, object : BroadcastReceiver() {

                override fun onReceive(context: Context, intent: Intent) {
                    // getResultExtras(true) creates an empty bundle when no receiver set one, so
                    // the flag falls back to false and the notification is shown.
                    val handledCommand = getResultExtras(true).getBoolean("command_processed", false)
                    if (!handledCommand) {
                        showCommandNotification(commandNew)
                    }
                }

            }, null, Activity.RESULT_OK, null, null)
        }
    }

    private fun createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.app_name)
            // On API 26 and later, the sound and vibration set on the channel override the
            // builder. The builder's setSound below only takes effect on older versions.
            val channel = NotificationChannel(CHANNEL_02_ID, name, NotificationManager.IMPORTANCE_DEFAULT)
            channel.enableVibration(false)
            channel.canBypassDnd()
            val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun showCommandNotification(commandNew: CommandNew) {
        createChannel()
        val notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // toInt keeps the low 32 bits, so 4_294_967_297 ms gives 1 and 3_000_000_000 gives
        // -1_294_967_296. Posts in different milliseconds get different ids and stack rather than
        // replace each other.
        val notificationId = System.currentTimeMillis().toInt()
        val notificationIntent = Intent(context, IntroActivity::class.java).apply {
            putExtra(ARG_COMMAND_NEW, commandNew)
            // CLEAR_TASK takes effect only together with NEW_TASK. It drops any existing task, so
            // IntroActivity becomes the root.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        // FLAG_ONE_SHOT lets this PendingIntent fire only once. The post's id as its request code
        // keeps each post's command apart.
        val contentIntent =
                PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        val builder =
                NotificationCompat.Builder(context, CHANNEL_02_ID).apply {
                    setSmallIcon(R.drawable.ic_push_notification_white)
                    setContentTitle(context.resources.getString(R.string.app_name))
                    setContentText(commandNew.message)
                    // The expanded view shows the whole message, while the collapsed text may be
                    // cut off.
                    setStyle(NotificationCompat.BigTextStyle().bigText(commandNew.message))
                    setAutoCancel(true)
                    setSound(notificationSound)
                    setContentIntent(contentIntent)
                }
        val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The same id serves as the PendingIntent request code, which ties each notification to
        // its own command.
        notificationManager.notify(notificationId, builder.build())
    }
}
