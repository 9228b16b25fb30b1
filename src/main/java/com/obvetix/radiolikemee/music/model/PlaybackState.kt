package com.obvetix.radiolikemee.music.model

/** A session playback state (PlaybackStateCompat.STATE_*), its position in ms and when it was taken (elapsedRealtime). */
data class PlaybackState(val state: Int, val position: Long, val updateTime: Long)
