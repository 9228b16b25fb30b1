/*
 * Holds app-wide settings in their own preference file, apart from user data. Stream quality is
 * stored as its string form and parsed back by StreamQuality.fromString, and the base URL and AWS
 * endpoint overrides are stored as raw strings.
 */
package com.obvetix.radiolikemee.preferences

import android.content.Context
import com.obvetix.radiolikemee.ui.fragments.settings.StreamQuality
import com.obvetix.regiocastapi.RegiocastApi

class AppSettings(context: Context) {

    private val store = PreferenceStore(context, "de.antennemv.extra.settings", RegiocastApi.gson)

    fun getStreamQuality(): StreamQuality {
        // A missing key passes null into fromString, which decides the default.
        return StreamQuality.fromString(store.get(STREAM_QUALITY, String::class.java))
    }

    fun setStreamQuality(quality: StreamQuality) {
        store.put(STREAM_QUALITY, quality.toString())
    }

    fun clearBaseUrl() {
        // Removes the key outright, so the baseUrl getter reads null afterwards.
        store.remove("base_url")
    }

    var baseUrl: String?
        get() = store.get("base_url", String::class.java)
        set(url) {
            store.put("base_url", url)
        }

    /**
     * An address (http://host:port/) that takes the place of the AWS hosts (Cognito, SNS); null
     * for AWS itself.
     */
    var awsEndpoint: String?
        get() = store.get("aws_endpoint", String::class.java)
        set(url) {
            store.put("aws_endpoint", url)
        }

    companion object {
        private const val STREAM_QUALITY = "stream_quality"
    }
}
