/*
 * Keeps one alarm stream choice, its id and its service URL, in a dedicated preference file
 * through PreferenceStore, and each getter reads one value back.
 */
package com.obvetix.radiolikemee.commons.alarm

import android.content.Context
import com.obvetix.radiolikemee.preferences.PreferenceStore
import com.obvetix.regiocastapi.RegiocastApi

class AlarmDataStore(context: Context) {

    private val store = PreferenceStore(context, PREFERENCE_FILE, RegiocastApi.gson)

    /**
     * Both values sit under fixed keys, so a later save replaces the previous pair rather than
     * adding a second one.
     */
    fun save(id: String, serviceUrl: String) {
        store.put(KEY_STREAM_ID, id)
        store.put(KEY_SERVICE_URL, serviceUrl)
    }

    fun getStreamId() = store.get(KEY_STREAM_ID, String::class.java)

    fun getServiceUrl() = store.get(KEY_SERVICE_URL, String::class.java)

    companion object {
        private const val PREFERENCE_FILE = "de.antennemv.extra.alarm-data"
        private const val KEY_STREAM_ID = "stream_id"
        private const val KEY_SERVICE_URL = "service_url"
    }
}
