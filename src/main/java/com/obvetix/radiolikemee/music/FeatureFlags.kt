package com.obvetix.radiolikemee.music

import com.obvetix.radiolikemee.music.config.TileTitles

/** Playback-side switches, and the view-model factories under the name some screens use. */
object FeatureFlags {

    /** Whether titles are shown on channel tiles and station rows. */
    object AudioSession {
        @JvmStatic
        fun isEnabled(): Boolean = TileTitles.isEnabled()
    }

    @JvmField
    val ViewModelFactories = com.obvetix.radiolikemee.music.ViewModelFactories
}
