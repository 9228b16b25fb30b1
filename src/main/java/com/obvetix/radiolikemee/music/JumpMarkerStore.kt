/*
 * Saves and reads one playback position per id as a Long in its own preference file, under
 * "marker-" plus the id; getMarker returns whatever PreferenceStore yields when nothing was saved.
 */
package com.obvetix.radiolikemee.music

import android.content.Context
import com.obvetix.radiolikemee.preferences.PreferenceStore
import com.obvetix.regiocastapi.RegiocastApi

class JumpMarkerStore(context: Context) {

    private val store = PreferenceStore(context, PREFERENCES_FILE, RegiocastApi.gson)

    fun getMarker(id: String): Long? {
        return store.get(markerKey(id), java.lang.Long.TYPE)
    }

    fun setMarker(id: String, position: Long) {
        store.put(markerKey(id), position)
    }

    private fun markerKey(id: String) = PREF_MARKER_KEY + id

    companion object {
        private const val PREFERENCES_FILE = "de.antennemv.extra.jump-markers"
        private const val PREF_MARKER_KEY = "marker-"
    }
}
