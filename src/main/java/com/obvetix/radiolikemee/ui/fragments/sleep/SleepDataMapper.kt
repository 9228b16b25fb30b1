package com.obvetix.radiolikemee.ui.fragments.sleep

import com.obvetix.radiolikemee.music.RadioMusicSource
import com.obvetix.radiolikemee.music.model.MediaItemData
import com.obvetix.regiocastapi.model.SleepAidsEntryX

/** Turns a media item (a channel or an episode) and the backend's sleep aids into SleepData. */
object SleepDataMapper {

    fun toSleepData(item: MediaItemData): SleepData {
        val type = item.mediaType
        return if (type == RadioMusicSource.MediaType.STREAM || type == RadioMusicSource.MediaType.FAVOURITE_STREAM) {
            SleepData("stream", item.mediaId, null, item.title, item.subtitle, null, item.mediaId, item.mediaId,
                    null, null, item.parentId, item.url, item.imageUrl, item.mediaId)
        } else {
            SleepData("episode", item.parentId, null, item.title, item.seriesTitle ?: item.subtitle,
                    item.duration?.toString(), item.parentId, item.mediaId, item.mediaId, item.mediaId, item.parentId,
                    item.url, item.imageUrl, null)
        }
    }

    /** density: that of the screen the list is shown on; the backend's image URLs come in one size. */
    fun toSleepDataList(items: List<SleepAidsEntryX>, density: Float): List<SleepData> = items.map {
        SleepData(it.type, it.id, it.id, it.title, it.subtitle, it.duration, it.channelId, null, it.id, it.id, null,
                it.url, it.imageUrl, it.channelId)
    }
}
