/*
 * Loads the backend's start page through ApiManager and flattens its sections into
 * MediaMetadataCompat items: channels, podcast episodes and service audio, followed by favourite
 * copies of channels and episodes. A successful answer replaces the catalogue; an error or failure
 * keeps the old one but still announces it, so waiting callers are released either way. whenReady
 * listeners run after every load, whenReadyOnce actions only after the next one, listeners first.
 * find() resolves a media id to the first matching item and rebuilds a channel's stream URL at
 * that moment.
 */
package com.obvetix.radiolikemee.music

import android.content.Context
import android.support.v4.media.MediaMetadataCompat
import com.example.android.uamp.media.library.MusicSource
import com.obvetix.radiolikemee.api.ApiManager
import com.obvetix.radiolikemee.commons.UserPreferences
import com.obvetix.radiolikemee.model.ChannelItem
import com.obvetix.regiocastapi.model.ApiError
import com.obvetix.regiocastapi.ResponseCallback
import com.obvetix.regiocastapi.model.Element
import com.obvetix.regiocastapi.model.StartPage

/**
 * The catalogue from the backend's start page: channels (STREAM, album = section title), podcast
 * episodes (PODCAST, album = series), service audio (SERVICE), and the user's favourites again as
 * FAVOURITE_STREAM / FAVOURITE_PODCAST. refresh() reloads it and tells the listeners.
 */
class RadioMusicSource(private val context: Context) : MusicSource {

    /**
     * Stored by name in MediaExtras.MEDIA_TYPE, where other classes compare against these names.
     */
    enum class MediaType { STREAM, PODCAST, SERVICE, FAVOURITE_STREAM, FAVOURITE_PODCAST }

    /**
     * Only ever replaced as a whole, never changed in place, so iterator() walks the list of one
     * load.
     */
    private var catalog: List<MediaMetadataCompat> = emptyList()
    /**
     * Channel elements by element id, used by find() to rebuild the stream URL; entries are added
     * on each build and never removed, and a later section's element overwrites an earlier one
     * with the same id.
     */
    private val streams = HashMap<String, Element>()
    /**
     * Kept for good: each listener runs after every load.
     */
    private val listeners = ArrayList<() -> Unit>()
    private val pending = ArrayList<() -> Unit>()
    /**
     * Turns true after the first load, successful or not, and never turns false again.
     */
    var isReady = false
        private set

    override fun iterator(): Iterator<MediaMetadataCompat> = catalog.iterator()

    /** Runs the action once the catalogue is loaded, and again after every refresh. */
    fun whenReady(action: () -> Unit) {
        listeners.add(action)
        // A late registration runs at once and still stays registered for later loads.
        if (isReady) action()
    }

    /** Runs the action once, as soon as the catalogue is loaded. */
    fun whenReadyOnce(action: () -> Unit) {
        // Pending actions run after the next load's listeners and are then dropped.
        if (isReady) action() else pending.add(action)
    }

    /** A channel gets the stream URL of the quality chosen now (ChannelItem picks it). */
    fun find(mediaId: String): MediaMetadataCompat? =
            catalog.firstOrNull { it.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) == mediaId }?.let { m ->
                streams[mediaId]?.let { MediaMetadataCompat.Builder(m).putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, ChannelItem(it, context).channelUrl).build() } ?: m }

    override fun refresh() {
        ApiManager.obtain(context).loadStartPage(null, object : ResponseCallback<StartPage> {
            override fun onSuccess(response: StartPage, error: ApiError?) = loaded(build(response))
            // Errors keep the previous catalogue, which is empty before any success, yet the
            // source is still marked ready.
            override fun onError(status: Int, message: String) = loaded(catalog)
            override fun onFailure(message: String) = loaded(catalog)
        })
    }

    private fun loaded(items: List<MediaMetadataCompat>) {
        catalog = items
        isReady = true
        // Iterating copies keeps the loops intact if a callback registers more; an action
        // registered meanwhile runs at once, because isReady is already true.
        for (listener in ArrayList(listeners)) listener()
        val once = ArrayList(pending)
        pending.clear()
        for (action in once) action()
    }

    private fun build(startPage: StartPage): List<MediaMetadataCompat> {
        val items = ArrayList<MediaMetadataCompat>()
        val favourites = ArrayList<MediaMetadataCompat>()
        val preferences = UserPreferences.getInstance(context)
        val seen = HashSet<String>()
        for (section in startPage.sections.orEmpty()) {
            for (element in section.elements.orEmpty()) {
                when (element.elementType) {
                    "streamplay" -> {
                        // The key includes the section title: a channel with id x in sections A
                        // and B gives keys A/x and B/x and is listed twice, while the single key
                        // fav/x lets only its first appearance become a favourite.
                        if (!seen.add(section.title + "/" + element.elementId)) continue
                        streams[element.elementId] = element
                        items.add(stream(element, section.title, MediaType.STREAM))
                        if (seen.add("fav/" + element.elementId) && preferences.isFavorite(element.stationId?.toString())) {
                            favourites.add(stream(element, section.title, MediaType.FAVOURITE_STREAM))
                        }
                    }
                    "podcast_series" -> {
                        // A series repeated across sections is listed only at its first
                        // appearance; favourite copies are chosen by the series id for all of its
                        // episodes, not per episode.
                        if (!seen.add("podcast/" + element.elementId)) continue
                        val favourite = preferences.isFavorite(element.elementId)
                        for (episode in element.episodes.orEmpty()) {
                            items.add(episode(element, episode, section.title, MediaType.PODCAST))
                            if (favourite) favourites.add(episode(element, episode, section.title, MediaType.FAVOURITE_PODCAST))
                        }
                    }
                    "audioplay" -> if (seen.add("service/" + element.elementId)) {
                        items.add(MediaMetadataCompat.Builder()
                                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, element.elementId)
                                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, element.name)
                                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, section.title)
                                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, element.audioUrl)
                                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, element.image)
                                .putString(MediaExtras.MEDIA_TYPE, MediaType.SERVICE.name)
                                .putString(MediaExtras.IS_AD_MEDIA, "false")
                                .build())
                    }
                }
            }
        }
        // Favourites share media ids with their regular items and come after all of them, so
        // find's firstOrNull returns the regular copy.
        return items + favourites
    }

    private fun stream(element: Element, section: String?, type: MediaType): MediaMetadataCompat =
            MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, element.elementId)
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, element.name)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, element.elementDescription)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, section)
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, ChannelItem(element, context).channelUrl)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, element.image)
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, element.image)
                    .putString(MediaExtras.MEDIA_TYPE, type.name)
                    .putString(MediaExtras.STATION_ID, element.stationId?.toString())
                    .putString(MediaExtras.FLOW_ID, element.flowId)
                    .putString(MediaExtras.EPG_ID, element.epgId)
                    .putString(MediaExtras.IS_AD_MEDIA, "false")
                    .build()

    /**
     * The duration text is read as seconds and stored in milliseconds: "90" gives 90000, and
     * missing or non-numeric text gives 0. STATION_ID and SECONDARY_ID both carry the series'
     * element id.
     */
    private fun episode(series: Element, episode: com.obvetix.regiocastapi.model.PodcastLibrary.Episode,
                        section: String?, type: MediaType): MediaMetadataCompat =
            MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, episode.id)
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, episode.title)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, series.name)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, series.name)
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, (episode.duration?.toLongOrNull() ?: 0L) * 1000)
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, episode.audioUrl)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, series.image)
                    .putString(MediaExtras.MEDIA_TYPE, type.name)
                    .putString(MediaExtras.STATION_ID, series.elementId)
                    .putString(MediaExtras.SECTION, section)
                    .putString(MediaExtras.SERIES_IMAGE, series.image)
                    .putString(MediaExtras.SECONDARY_ID, series.elementId)
                    .putString(MediaExtras.IS_AD_MEDIA, "false")
                    .build()
}
