package com.obvetix.radiolikemee.commons;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.obvetix.regiocastapi.model.Element;

public final class ImageHelpers {

    private ImageHelpers() {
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

    /** Image URLs of start-page elements. */
    public static final class ElementImages {

        private ElementImages() {
        }

        public static String getImageUrl(Element element, Context context) {
            return element.getImage();
        }
    }
}
