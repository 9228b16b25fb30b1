/*
 * Each key holds a JSON string in the file. get parses it with a class or a generic Type, and a
 * missing key gives null.
 */
package com.obvetix.radiolikemee.preferences

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * One SharedPreferences file whose values are kept as Gson JSON, so any model type can be stored.
 * Putting null removes the key.
 */
class PreferenceStore(context: Context, fileName: String, private val gson: Gson) {

    private val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences(fileName, Context.MODE_PRIVATE)

    fun <T> get(key: String, type: Class<T>): T? {
        val json = preferences.getString(key, null) ?: return null
        return gson.fromJson(json, type)
    }

    /**
     * Takes a Type for generic values such as a list, whose element type a Class can't carry.
     */
    fun <T> get(key: String, type: Type): T? {
        val json = preferences.getString(key, null) ?: return null
        return gson.fromJson<T>(json, type)
    }

    fun put(key: String, value: Any?) {
        if (value == null) {
            remove(key)
        } else {
            // apply saves in the background but updates the in-memory values at once, so a
            // following get sees the new value.
            preferences.edit().putString(key, gson.toJson(value)).apply()
        }
    }

    fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }

    fun clear() {
        preferences.edit().clear().apply()
    }
}
