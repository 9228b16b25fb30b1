package com.obvetix.radiolikemee.music

import com.obvetix.radiolikemee.music.config.ShowChannelTitles

/** Playback-side switches, and the view-model factories under the name some screens use. */
object FeatureFlags {

    /** Whether titles are shown on channel tiles and station rows. */
    object ChannelTitles {
        @JvmStatic
        fun isEnabled(): Boolean = ShowChannelTitles.isEnabled()
    }

    @JvmField
    val ViewModelFactories = com.obvetix.radiolikemee.music.ViewModelFactories
}
