package com.obvetix.radiolikemee.music

import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat

/** The custom metadata keys of the catalogue, as carried in metadata and in description extras. */
object MediaExtras {
    const val MEDIA_TYPE = "metadata_key_media_type"
    const val STATION_ID = "metadata_key_station_id"
    const val FLOW_ID = "metadata_key_flow_id"
    const val EPG_ID = "metadata_key_epg_id"
    const val IS_AD_MEDIA = "metadata_key_is_ad_media"
    const val SECTION = "metadata_key_section"
    const val SERIES_IMAGE = "metadata_key_series_image"
    const val SECONDARY_ID = "metadata_key_secondary_id"
    private val KEYS = arrayOf(MEDIA_TYPE, STATION_ID, FLOW_ID, EPG_ID, IS_AD_MEDIA, SECTION, SERIES_IMAGE, SECONDARY_ID)

    @JvmStatic
    fun getStationId(extras: Bundle): String? = extras.getString(STATION_ID)

    /** The custom keys of the metadata, for a MediaDescription's extras (getDescription() drops them). */
    @JvmStatic
    fun toExtras(metadata: MediaMetadataCompat): Bundle {
        val extras = Bundle()
        for (key in KEYS) metadata.getString(key)?.let { extras.putString(key, it) }
        return extras
    }
}
