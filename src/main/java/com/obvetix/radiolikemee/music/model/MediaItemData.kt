/*
 * Turns media session metadata and browse items into one item for the screens, and carries it
 * between components as a Parcelable. Both from factories read the same extras keys. They convert
 * a millisecond duration to whole seconds and map the media type name through typeOf, which is
 * lenient about unknown names. writeToParcel and CREATOR move the fields in one fixed order. The
 * derived properties read the stored fields again on each access.
 */
package com.obvetix.radiolikemee.music.model

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import com.obvetix.radiolikemee.music.MediaExtras
import com.obvetix.radiolikemee.music.RadioMusicSource

/** A browse or session media item as the screens show it. duration is in seconds. */
class MediaItemData(
        val mediaId: String,
        val title: String?,
        val subtitle: String?,
        val description: String?,
        val seriesTitle: String?,
        val duration: Long?,
        val mediaType: RadioMusicSource.MediaType?,
        val parentId: String?,
        val mediaUri: String?,
        val imageUrl: String?,
        val station: Station?,
        val artwork: Bitmap? = null
) : Parcelable {

    /** The same enum as mediaType; some screens read it under this name. */
    val type: RadioMusicSource.MediaType? get() = mediaType
    val url: String? get() = mediaUri
    /**
     * Only a SERVICE item exposes its URI here; every other type gives null.
     */
    val serviceUrl: String? get() = if (mediaType == RadioMusicSource.MediaType.SERVICE) mediaUri else null
    /**
     * Builds a new ElementInfo from this item's fields on each read, so it is never null.
     */
    val elementInfo: ElementInfo? get() = ElementInfo.of(this)

    class Station(val id: String?, val logoUrl: String?)

    /**
     * Writes twelve values in the order CREATOR reads them back, so changing one side without the
     * other shifts every later field. Duration goes through writeValue so that null survives. The
     * bitmap is not written, so a rebuilt item keeps its default null artwork.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(mediaId); dest.writeString(title); dest.writeString(subtitle)
        dest.writeString(description); dest.writeString(seriesTitle); dest.writeValue(duration)
        dest.writeString(mediaType?.name); dest.writeString(parentId); dest.writeString(mediaUri)
        dest.writeString(imageUrl); dest.writeString(station?.id); dest.writeString(station?.logoUrl)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MediaItemData> {
            // A null id becomes an empty string. The station is always rebuilt as an object, even
            // when both of its values were null. Unlike typeOf, valueOf throws on a name that
            // isn't a MediaType constant.
            override fun createFromParcel(p: Parcel) = MediaItemData(p.readString() ?: "", p.readString(),
                    p.readString(), p.readString(), p.readString(), p.readValue(null) as Long?,
                    p.readString()?.let { RadioMusicSource.MediaType.valueOf(it) }, p.readString(), p.readString(),
                    p.readString(), Station(p.readString(), p.readString()))

            override fun newArray(size: Int) = arrayOfNulls<MediaItemData>(size)
        }

        /**
         * Returns null for a null or unknown name instead of throwing.
         */
        private fun typeOf(name: String?) =
                RadioMusicSource.MediaType.values().firstOrNull { it.name == name }

        /** The session's now-playing metadata as an item. */
        @JvmStatic
        fun from(metadata: MediaMetadataCompat): MediaItemData {
            // getLong gives 0 when the key is absent, so a missing or zero duration maps to null.
            // A duration of 185000 ms becomes 185 s, and any remainder is dropped.
            val durationMs = metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
            return MediaItemData(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) ?: "",
                    metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE),
                    metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST),
                    metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION),
                    metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM),
                    if (durationMs > 0) durationMs / 1000 else null,
                    typeOf(metadata.getString(MediaExtras.MEDIA_TYPE)),
                    metadata.getString(MediaExtras.SECONDARY_ID),
                    metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI),
                    metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI),
                    Station(metadata.getString(MediaExtras.STATION_ID),
                            metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI)),
                    metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART))
        }

        /** A browse item under parentId. */
        @JvmStatic
        fun from(item: MediaBrowserCompat.MediaItem, parentId: String?): MediaItemData {
            val d = item.description
            val extras = d.extras
            // Both the item image and the station logo come from the description's icon URI. A
            // missing duration reads as 0 and becomes null; 90500 ms becomes 90 s.
            return MediaItemData(d.mediaId ?: "", d.title?.toString(), d.subtitle?.toString(),
                    d.description?.toString(), extras?.getString(MediaMetadataCompat.METADATA_KEY_ALBUM),
                    extras?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)?.takeIf { it > 0 }?.div(1000),
                    typeOf(extras?.getString(MediaExtras.MEDIA_TYPE)), parentId, d.mediaUri?.toString(),
                    d.iconUri?.toString(), Station(extras?.getString(MediaExtras.STATION_ID), d.iconUri?.toString()),
                    d.iconBitmap)
        }
    }
}
