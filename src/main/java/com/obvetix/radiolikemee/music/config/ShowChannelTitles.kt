package com.obvetix.radiolikemee.music.config

/** Whether titles are shown on channel tiles and station rows (FeatureFlags.ChannelTitles reads this). */
object ShowChannelTitles {
    @JvmStatic
    fun isEnabled(): Boolean = true
}
