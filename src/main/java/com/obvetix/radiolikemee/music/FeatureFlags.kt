package com.obvetix.radiolikemee.music

import com.obvetix.radiolikemee.music.config.EnableTapsHandler

/** Playback-side switches, and the view-model factories under the name some screens use. */
object FeatureFlags {

    /** Whether titles are shown on channel tiles and station rows. */
    object AudioSession {
        @JvmStatic
        fun isEnabled(): Boolean = EnableTapsHandler.isEnabled()
    }

    @JvmField
    val ViewModelFactories = com.obvetix.radiolikemee.music.ViewModelFactories
}
