package com.obvetix.radiolikemee.music.config

/** Whether titles are shown on channel tiles and station rows (FeatureFlags.AudioSession reads this). */
object EnableTapsHandler {
    @JvmStatic
    fun isEnabled(): Boolean = true
}
