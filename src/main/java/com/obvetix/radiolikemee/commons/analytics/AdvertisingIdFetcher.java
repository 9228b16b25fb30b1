package com.obvetix.radiolikemee.commons.analytics;

import android.content.Context;

import com.obvetix.radiolikemee.commons.UserPreferences;

/**
 * The id analytics events are sent under: the stored advertising id, else the device's id (see
 * UserPreferences.getListenerId).
 */
class AdvertisingIdFetcher {

    interface Callback {
        void onAdvertisingIdFound(String adId);

        void onAdvertisingIdNotFound();
    }

    static void fetch(Context context, Callback callback) {
        String id = UserPreferences.getInstance(context).getListenerId();
        if (id.isEmpty()) {
            callback.onAdvertisingIdNotFound();
        } else {
            callback.onAdvertisingIdFound(id);
        }
    }
}
