/*
 * Holds four int identifiers for cast notification texts; as compile-time constants, their values
 * are copied into any class that reads them.
 */
package com.google.android.gms.cast;

public final class CastNotificationStrings {
    public static final int cast_notification_connected_message = 2131820724;
    public static final int cast_notification_connecting_message = 2131820725;
    public static final int cast_notification_default_channel_name = 2131820726;
    public static final int cast_notification_disconnect = 2131820727;
}
