package com.obvetix.radiolikemee.api

import android.content.Context
import com.obvetix.radiolikemee.preferences.PreferenceStore
import com.obvetix.radiolikemee.preferences.StartPageConfigStore
import com.obvetix.regiocastapi.model.Config
import com.obvetix.regiocastapi.model.Element
import com.obvetix.regiocastapi.RegiocastApi

/** Keeps the station's channels of the last start page (station id to name). */
object ChannelTracker {

    private const val FILE_NAME = "de.antennemv.extra.channels"
    private const val KEY_CHANNELS = "channels"

    @JvmStatic
    fun track(context: Context, channels: List<Element>?) {
        val names = LinkedHashMap<String, String?>()
        channels?.forEach { element -> element.stationId?.let { names[it.toString()] = element.name } }
        PreferenceStore(context, FILE_NAME, RegiocastApi.gson).put(KEY_CHANNELS, names)
    }

    /** The app's config from the backend, as the intro stored it; null before the first start. */
    @JvmStatic
    fun getConfig(context: Context): Config? = StartPageConfigStore(context).getStartPageConfig().firstOrNull()
}
