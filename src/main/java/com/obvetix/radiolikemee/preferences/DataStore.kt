package com.obvetix.radiolikemee.preferences

import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * In-memory counterpart of [PreferenceStore]: values live for one app run only, as Gson JSON under
 * the store's name. Stores of the same name share their values. [AppInitializer.initialize] starts
 * a new run by dropping every value.
 */
class DataStore(private val name: String, private val gson: Gson) {

    private val values: MutableMap<String, String>
        get() = synchronized(STORES) { STORES.getOrPut(name) { HashMap() } }

    fun <T> get(key: String, type: Class<T>): T? {
        val json = synchronized(STORES) { values[key] } ?: return null
        return gson.fromJson(json, type)
    }

    fun <T> get(key: String, type: Type): T? {
        val json = synchronized(STORES) { values[key] } ?: return null
        return gson.fromJson<T>(json, type)
    }

    fun put(key: String, value: Any?) {
        synchronized(STORES) {
            if (value == null) values.remove(key) else values[key] = gson.toJson(value)
        }
    }

    fun remove(key: String) {
        synchronized(STORES) { values.remove(key) }
    }

    fun clear() {
        synchronized(STORES) { values.clear() }
    }

    object AppInitializer {
        @JvmStatic
        fun initialize() {
            synchronized(STORES) { STORES.clear() }
        }
    }

    private companion object {
        val STORES = HashMap<String, MutableMap<String, String>>()
    }
}
