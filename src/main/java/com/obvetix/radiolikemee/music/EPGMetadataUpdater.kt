/*
 * Enriches the playing stream's media metadata with the current song's artist, title and cover
 * taken from the EPG. Playback start connects a PlaylistSocket for the stream's media, flow and
 * EPG ids and, on success, fetches the EPG once. Each socket message containing "update" fetches
 * it again for the updater's current metadata, and pause or stop disconnects the socket. Each
 * usable EPG response reaches mediaUpdater twice: first with artist and title, then with the album
 * art once the cover bitmap has loaded on an IO thread.
 */
package com.obvetix.radiolikemee.music

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.support.v4.media.MediaMetadataCompat
import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.obvetix.radiolikemee.api.ApiManager
import com.obvetix.regiocastapi.model.EPG
import com.obvetix.regiocastapi.model.EPGEntry
import com.obvetix.regiocastapi.model.EPGEntryXX
import com.example.android.uamp.media.library.IMediaMetadataUpdate
import com.example.android.uamp.media.library.SingleShotMetadataUpdater
import de.antennemv.extra.R
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import radio.sdk.core.PlaylistSocket
import com.obvetix.regiocastapi.ResponseCallback
import com.obvetix.regiocastapi.model.ApiError

class EPGMetadataUpdater(
        context: Context,
        private val mediaUpdater: IMediaMetadataUpdate
) : SingleShotMetadataUpdater() {

    private val job = Job()
    /**
     * Art loading is launched on the main dispatcher and switches to IO for the blocking Glide
     * work; job is the parent of those coroutines.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)

    /**
     * The message callback reads the metadata from mediaUpdater at that moment rather than what
     * onPlayStarted received, so refreshes follow whatever is current; it captures the
     * constructor's context.
     */
    private val socket = PlaylistSocket("wss://socket.example/playlist/1/") { text ->
        if (text.contains("update")) {
            this@EPGMetadataUpdater.updateMetadata(context, mediaUpdater.getCurrentMetadata())
        }
    }

    override fun onPlayStarted(context: Context, metadata: MediaMetadataCompat) {
        syncSocket(context, metadata)
    }

    override fun onPaused(context: Context, metadata: MediaMetadataCompat) {
        socket.disconnect()
    }

    override fun onStopped(context: Context, metadata: MediaMetadataCompat) {
        socket.disconnect()
    }

    private fun syncSocket(context: Context, metadata: MediaMetadataCompat) {
        // Without both a flow id and an EPG id the socket is not connected and nothing is fetched.
        val flowId: String = metadata.getString("metadata_key_flow_id") ?: return
        val epgId: String = metadata.getString("metadata_key_epg_id") ?: return
        val success: Boolean = socket.connect(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID),
                flowId, epgId)
        // The first fetch happens only when connect reports success; later ones come from socket
        // messages.
        if(success) updateMetadata(context, metadata)
    }

    private fun updateMetadata(context: Context, mediaMetadata: MediaMetadataCompat) {
        // Ad media are skipped, so EPG data never overwrites an ad's metadata; toBoolean counts
        // only "true", ignoring case.
        if (mediaMetadata.getString("metadata_key_is_ad_media")?.toBoolean() == true) return
        val flowId: String = mediaMetadata.getString("metadata_key_flow_id") ?: return
        val epgId: String = mediaMetadata.getString("metadata_key_epg_id") ?: return
        fetchEpg(context, flowId, epgId, mediaMetadata)
    }

    private fun fetchEpg(context: Context, flowId: String, epgId: String, metadata: MediaMetadataCompat) {
        // The answer arrives through EpgCallback, which keeps the metadata the request was made
        // for.
        ApiManager.obtain(context).loadEpg(epgId, flowId, EpgCallback(context, metadata))
    }

    private fun getDefaultArtUri(): String {
        // Builds an android.resource URI from the package name and the drawable's id, used as the
        // cover when the entry has none.
        return Uri.parse("android.resource://de.antennemv.extra/" + R.drawable.default_art).toString()
    }

    private fun updateMetadataArt(context: Context, metaData: MediaMetadataCompat.Builder, artUrl: String) {
        scope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val glide: RequestManager = Glide.with(context)
                    // These defaults are set on the RequestManager returned for this context:
                    // failures fall back to default_art, and only source data is disk cached.
                    glide.applyDefaultRequestOptions(RequestOptions()
                            .error(R.drawable.default_art)
                            .diskCacheStrategy(DiskCacheStrategy.DATA))
                    // submit(144, 144).get() blocks until the bitmap is ready, which is why this
                    // runs on Dispatchers.IO; only ExecutionException is caught and logged.
                    val bitmap: Bitmap = glide.asBitmap()
                            .load(artUrl)
                            .submit(144, 144)
                            .get()
                    metaData.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap)
                    metaData.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, artUrl)
                    // The builder already holds artist and title from EpgCallback, so this second
                    // update adds the art to them.
                    mediaUpdater.setNewMetadata(metaData.build())
                } catch (e: ExecutionException) {
                    Log.e(TAG, "error occurred: " + e.message)
                }
            }
        }
    }

    private inner class EpgCallback(
            val context: Context,
            val mediaMetaData: MediaMetadataCompat
    ) : ResponseCallback<EPG?> {
        /**
         * error is not checked; a null response or no matching entry leaves the metadata
         * unchanged, and any exception while reading entries is logged.
         */
        override fun onSuccess(response: EPG?, error: ApiError?) {
            try {
                val entry: EPGEntryXX? = extractEntries(response)
                        ?.let { findMusicEntry(it) }

                entry?.let {
                    val builder: MediaMetadataCompat.Builder = MediaMetadataCompat.Builder(mediaMetaData)
                    builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, entry.artist)
                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, entry.songName)

                    // Text is published before the art, so artist and title show without waiting
                    // for the image download.
                    mediaUpdater.setNewMetadata(builder.build())
                    updateMetadataArt(context, builder, it.cover ?: getDefaultArtUri())
                }
            } catch (e: Exception) {
                Log.e(TAG, "onResponse: ${e.message}", e)
            }
        }

        override fun onError(status: Int, message: String?) {
            Log.e(TAG, "onError: $status $message")
        }

        override fun onFailure(message: String?) {
            Log.e(TAG, "onFailure: $message")
        }
    }

    /**
     * Walks the response down to the flow's entries and yields null as soon as any level is null.
     */
    private fun extractEntries(epg: EPG?): List<EPGEntry>? =
            epg?.responseEpg()
                    ?.flowElements()
                    ?.entries()

    private fun findMusicEntry(list: List<EPGEntry>?): EPGEntryXX? {
        // Only the first entry is considered, and only when its type is "music"; the song is the
        // first item of its first nested list. An empty list makes get(0) throw, which EpgCallback
        // catches and logs.
        val entry = list?.get(0)
        return if (entry != null && entry.type == "music") {
            entry.list.get(0).list.get(0)
        } else null
    }

    companion object {
        private const val TAG = "StationDisplayMetadata"
    }
}
