package com.obvetix.radiolikemee.music.model

import com.obvetix.regiocastapi.model.Taxonomy

/**
 * The catalogue element behind a media item, as the player screens read it: its id (the element
 * id, which links and alarms use), the channel (station id), names and image. Fields the session
 * metadata doesn't carry stay empty.
 */
class ElementInfo(
        val id: String?,
        val channelId: String?,
        val title: String?,
        val name: String?,
        val subtitle: String?,
        val description: String?,
        val imageUrl: String?,
        val taxonomy: Taxonomy? = null,
        val episodeNumber: String? = null,
        val date: Long = 0L,
        val flagged: Boolean? = null
) {
    companion object {
        @JvmStatic
        fun of(item: MediaItemData) = ElementInfo(item.mediaId, item.station?.id, item.title,
                item.seriesTitle ?: item.title, item.subtitle, item.description, item.imageUrl ?: item.station?.logoUrl)
    }
}
