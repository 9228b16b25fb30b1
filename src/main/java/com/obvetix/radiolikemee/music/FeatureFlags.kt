package com.obvetix.radiolikemee.music

import com.obvetix.radiolikemee.music.config.ShowChannelTitles

/** Playback-side switches. */
object FeatureFlags {

    /** Whether titles are shown on channel tiles and station rows. */
    object ChannelTitles {
        @JvmStatic
        fun isEnabled(): Boolean = ShowChannelTitles.isEnabled()
    }
}
