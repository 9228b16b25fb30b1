package com.obvetix.radiolikemee.commons;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.obvetix.radiolikemee.ui.registration.RegistrationField;
import com.obvetix.regiocastapi.model.account.ProfileField;
import com.obvetix.regiocastapi.model.account.ProfileResponseData;

import java.util.List;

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

    /** The server's field list (registration and profile): which fields are required. */
    public static final class FieldRequirements {

        private FieldRequirements() {
        }

        /** True when the list marks the field as required; a field it doesn't name isn't. */
        public static boolean isRequired(List<? extends ProfileField> fields, RegistrationField field) {
            if (fields == null) {
                return false;
            }
            for (ProfileField f : fields) {
                if (f != null && field.getFieldName().equals(f.getName())) {
                    return f.isRequired();
                }
            }
            return false;
        }

        /** The gender the profile holds (its value, e.g. "female"), or null. */
        public static Gender fromProfile(ProfileResponseData profile) {
            return profile != null ? Gender.Companion.fromValue(profile.getGender()) : null;
        }
    }
}
