/*
 * Persists the start page configuration list as one value in its own preference file, returning an
 * empty mutable list when nothing has been saved.
 */
package com.obvetix.radiolikemee.preferences

import android.content.Context
import com.obvetix.regiocastapi.model.Config
import com.google.gson.reflect.TypeToken
import com.obvetix.regiocastapi.RegiocastApi

class StartPageConfigStore(
    context: Context
) {

    private val store = PreferenceStore(context, "de.antennemv.extra.start-page-config", RegiocastApi.gson)

    fun getStartPageConfig(): MutableList<Config> {
        return store.get(START_PAGE_CONFIG, startPageConfigType) ?: mutableListOf()
    }

    fun setStartPageConfig(value: MutableList<Config>) {
        store.put(START_PAGE_CONFIG, value)
    }

    companion object {
        private const val START_PAGE_CONFIG = "start_page_config"

        /**
         * The TypeToken keeps the Config element type so Gson does not read the entries back as
         * maps.
         */
        private val startPageConfigType = object : TypeToken<List<Config>>() {}.type
    }
}
