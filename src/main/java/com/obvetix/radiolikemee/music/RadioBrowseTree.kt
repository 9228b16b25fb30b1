/*
 * Builds a browse hierarchy once, during construction, by sorting each item from the music source
 * into child lists keyed by media id, according to its media type. The root id "/" lists album
 * nodes for streams, podcasts, services and favourites. Each album id maps to its playable items
 * or, for podcasts, to series nodes whose own ids map to episodes. All state lives in
 * mediaChildren, which init fills through the getOrCreate helpers and get only reads. Changes to
 * the source after construction therefore do not appear in this tree.
 */
package com.obvetix.radiolikemee.music

import android.content.Context
import android.net.Uri
import android.support.v4.media.MediaMetadataCompat
import com.example.android.uamp.media.library.AbstractBrowseTree
import com.example.android.uamp.media.library.MusicSource
import de.antennemv.extra.R

/**
 * Radio music media model.
 */
class RadioBrowseTree(context: Context, musicSource: MusicSource) : AbstractBrowseTree {

    /**
     * Ids of the tree: "/" is the root whose children are album nodes. The others prefix album
     * ids, except that podcast_root is itself the single podcast album id and favorite_root plus
     * "/" is the single favourites album id.
     */
    companion object {
        private const val MEDIA_ID_ROOT = "/"
        private const val ROOT_STREAMS = "streams_root"
        private const val ROOT_PODCASTS = "podcast_root"
        private const val ROOT_SERVICES = "services_root"
        private const val ROOT_FAVORITES = "favorite_root"
    }

    /**
     * Maps a parent media id to its ordered children. A key exists only once a node has been
     * created for it, so get returns null for any other id.
     */
    private val mediaChildren: MutableMap<String, MutableList<MediaMetadataCompat>> = mutableMapOf()

    init {
        for (mediaItem in musicSource) {
            // A missing type becomes an empty string, and valueOf throws IllegalArgumentException
            // for it or for any name not in MediaType, which aborts construction.
            val mediaType = RadioMusicSource.MediaType.valueOf(mediaItem.getString(
                "metadata_key_media_type") ?: "")

            when (mediaType) {
                RadioMusicSource.MediaType.STREAM -> {
                    val album = mediaItem.getString(MediaMetadataCompat.METADATA_KEY_ALBUM)
                    // One album per distinct album name: album "Rock" gives id
                    // "streams_root/Rock", and the stream is added straight into that album's
                    // list.
                    val mediaId = ROOT_STREAMS + "/" + album
                    getOrCreateAlbum(context, mediaId, album, R.drawable.player_icon_album_channels).add(mediaItem)
                }

                RadioMusicSource.MediaType.PODCAST -> {
                    val album = mediaItem.getString("metadata_key_section") ?:
                        context.getString(R.string.player_text_album_podcasts)
                    // All podcasts share the single id podcast_root, so the node's title comes
                    // from the first podcast seen, and later sections only reuse that list.
                    val container = getOrCreateAlbum(context, ROOT_PODCASTS, album, R.drawable.player_icon_album_podcasts)
                    val series = mediaItem.getString(MediaMetadataCompat.METADATA_KEY_ALBUM)
                    // The series id is the bare album string with no prefix. The series node goes
                    // into the podcast album list, while the episode goes into the series' own
                    // list.
                    val mediaSeries = getOrCreateSeries(
                        container, series, series,
                        mediaItem.getString("metadata_key_series_image"), "", "")
                    mediaSeries.add(mediaItem)
                }

                RadioMusicSource.MediaType.SERVICE -> {
                    val album = mediaItem.getString(MediaMetadataCompat.METADATA_KEY_ALBUM)
                    val mediaId = ROOT_SERVICES + "/" + album
                    getOrCreateAlbum(context, mediaId, album, R.drawable.player_icon_album_services).add(mediaItem)
                }

                RadioMusicSource.MediaType.FAVOURITE_STREAM -> {
                    val albumFav = mediaItem.getString(MediaMetadataCompat.METADATA_KEY_ALBUM)
                    // Favourite streams and favourite podcasts both use the id "favorite_root/",
                    // so they share one favourites album titled by whichever favourite comes
                    // first.
                    getOrCreateAlbum(context, ROOT_FAVORITES + "/", albumFav,
                        R.drawable.player_icon_album_favorites).add(mediaItem)
                }

                RadioMusicSource.MediaType.FAVOURITE_PODCAST -> {
                    val album = mediaItem.getString(MediaMetadataCompat.METADATA_KEY_ALBUM)
                    val container = getOrCreateAlbum(context, ROOT_FAVORITES + "/", album,
                        R.drawable.player_icon_album_favorites)

                    // Unlike plain podcasts, favourite series ids are prefixed: album "News" gives
                    // "favorite_root/News". The node also carries the secondary id and the
                    // FAVOURITE_PODCAST type name.
                    val mediaId = ROOT_FAVORITES + "/" + mediaItem.getString(MediaMetadataCompat.METADATA_KEY_ALBUM)
                    val series = mediaItem.getString(MediaMetadataCompat.METADATA_KEY_ALBUM)
                    val mediaSeries = getOrCreateSeries(container, mediaId, series,
                        mediaItem.getString("metadata_key_series_image"),
                        mediaItem.getString("metadata_key_secondary_id"),
                        RadioMusicSource.MediaType.FAVOURITE_PODCAST.toString())
                    mediaSeries.add(mediaItem)
                }

                else -> {
                }
            }
        }
    }

    /**
     * Looks up the child list first, so each album node is created and added to the root only
     * once. On a miss, the icon resource becomes an android.resource URI built from the package
     * name and drawable id.
     */
    private fun getOrCreateAlbum(context: Context, mediaId: String, album: String, iconDrawableId: Int): MutableList<MediaMetadataCompat> {
        return mediaChildren[mediaId] ?:
            createAlbumNode(mediaId, album, Uri.parse("android.resource://${context.packageName}/$iconDrawableId"))
    }

    /**
     * Same lookup-then-create step for series; container is only touched when the series is new.
     */
    private fun getOrCreateSeries(container: MutableList<MediaMetadataCompat>, mediaId: String,
                                  series: String, artUri: String?, secondaryId: String?, mediaType: String): MutableList<MediaMetadataCompat> {
        return mediaChildren[mediaId] ?:
            createSeriesNode(container, mediaId, series, artUri, secondaryId, mediaType)
    }

    /**
     * Returns the children of mediaId, with "/" giving the album nodes, or null for an id never
     * created.
     */
    override operator fun get(mediaId: String): List<MediaMetadataCompat>? {
        return this.mediaChildren[mediaId]
    }

    private fun createAlbumNode(mediaId: String, title: String, artUri: Uri?): MutableList<MediaMetadataCompat> {
        val albumMetadata = MediaMetadataCompat.Builder().apply {
            putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
            putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
            putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, artUri.toString())
            // Flag value 1 equals MediaBrowserCompat.MediaItem.FLAG_BROWSABLE, marking the album
            // as a folder rather than a playable item.
            putLong("com.example.android.uamp.media.METADATA_KEY_UAMP_FLAGS", 1L)
        }.build()
        // The root list is created with the first album, so album order follows first appearance
        // in the music source.
        var list = mediaChildren[MEDIA_ID_ROOT]
        if (list == null) {
            list = ArrayList()
        }
        list.add(albumMetadata)
        mediaChildren[MEDIA_ID_ROOT] = list

        val result: MutableList<MediaMetadataCompat> = ArrayList()
        // Registers an empty child list under the album id and returns that same list, so callers
        // add items to the stored list directly.
        mediaChildren[albumMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)] = result
        return result
    }

    private fun createSeriesNode(container: MutableList<MediaMetadataCompat>, mediaId: String, title: String, artUri: String?,
                                 secondaryId: String?, mediaType: String): MutableList<MediaMetadataCompat> {
        val seriesMetadata = MediaMetadataCompat.Builder().apply {
            putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
            putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
            putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, artUri)
            putString("metadata_key_secondary_id", secondaryId)
            putString("metadata_key_media_type", mediaType)
            // 0 is MediaDescriptionCompat.STATUS_NOT_DOWNLOADED; the flag 1 below marks the series
            // as browsable.
            putLong("android.media.metadata.DOWNLOAD_STATUS", 0L)
            putLong("com.example.android.uamp.media.METADATA_KEY_UAMP_FLAGS", 1L)
        }.build()
        // The series node is listed under its album, while its episodes go into the new list
        // registered below.
        container.add(seriesMetadata)

        val result: MutableList<MediaMetadataCompat> = ArrayList()
        mediaChildren[seriesMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)] = result
        return result
    }

}
