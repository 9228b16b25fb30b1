/*
 * Reports whether the Krux publisher config id string resource is non-empty; a null context yields
 * false.
 */
package com.obvetix.radiolikemee.parse

import android.content.Context

object KruxChecks {
    @JvmStatic
    fun isKruxConfigured(context: Context?): Boolean {
        val kruxId = context?.resources?.getString(de.antennemv.extra.R.string.krux_publisher_config_id).orEmpty()
        return kruxId.isNotEmpty()
    }
}
