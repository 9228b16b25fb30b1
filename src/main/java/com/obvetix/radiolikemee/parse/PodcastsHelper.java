/*
 * Reads a per-series viewed flag from a private preferences file; a null or unrecorded series id
 * reads as false.
 */
package com.obvetix.radiolikemee.parse;

import android.content.Context;

/** Remembers which podcast series the user has opened. */
public final class PodcastsHelper {

    private static final String PREFS = "podcasts_viewed";

    private PodcastsHelper() {
    }

    public static boolean getSerieViewed(Context context, String serieId) {
        return serieId != null && context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(serieId, false);
    }
}
