package com.obvetix.radiolikemee.music.actions

import com.obvetix.radiolikemee.music.RadioMusicSource

/** Only episodes can be sought; live streams and service audio can't. */
object SeekableMediaCheck {
    @JvmStatic
    fun isSeekable(mediaType: String?): Boolean =
            mediaType == RadioMusicSource.MediaType.PODCAST.name || mediaType == RadioMusicSource.MediaType.FAVOURITE_PODCAST.name
}
