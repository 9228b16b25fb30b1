package com.obvetix.radiolikemee.commons.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

/**
 * Sends an Adjust event token; Adjust itself drops it while the user's Adjust consent is off. An
 * empty token (none configured, or no bucket) sends nothing.
 */
class TokenTracker {

    static void trackToken(Context context, String token) {
        if (TextUtils.isEmpty(token)) return;
        Adjust.trackEvent(new AdjustEvent(token));
    }
}
