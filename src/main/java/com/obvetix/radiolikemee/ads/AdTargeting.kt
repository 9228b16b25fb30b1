package com.obvetix.radiolikemee.ads

import android.content.Context
import android.net.Uri

object AdTargeting {

    /**
     * Adds a correlator (the request time) to a VAST URL, so every ad request is a fresh one.
     */
    @JvmStatic
    fun buildVastUrl(context: Context, vastUrl: String): String {
        return Uri.parse(vastUrl).buildUpon()
            .appendQueryParameter("correlator", System.currentTimeMillis().toString())
            .build().toString()
    }
}
