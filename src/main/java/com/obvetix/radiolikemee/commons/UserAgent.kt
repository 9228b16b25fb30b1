/*
 * Builds a user agent from the Android release, API level, device brand and model, plus a fixed
 * version.
 */
package com.obvetix.radiolikemee.commons

import android.os.Build

object UserAgent {

    @JvmStatic
    fun userAgentString(): String {
        val platformString = "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"
        val brand = "${Build.BRAND} ${Build.MODEL}"
        return "$platformString; $brand; Version 3.6.4 (226)"
    }
}
