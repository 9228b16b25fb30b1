package com.obvetix.radiolikemee.commons;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

public final class NotificationChannels {

    private NotificationChannels() {
    }

    /**
     * Whether the app may post notifications on the given channel: notifications are on and the
     * channel (from Android O on) exists and is not blocked.
     */
    public static boolean isChannelAvailable(NotificationManager manager, Context context, String channelId) {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = manager.getNotificationChannel(channelId);
            return channel != null && channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        return true;
    }
}
