/*
 * Runs the playback side: onCreate builds one ExoPlayer, an active MediaSessionCompat whose token
 * is published, and a MediaSessionConnector that routes prepare and play requests to Preparer and
 * serves currentMetadata as the session's metadata. Media ids are resolved through
 * RadioMusicSource once its catalogue is ready; prepare() then swaps currentMetadata, picks a
 * downloaded file or the item's URI and restores an episode's jump marker. PlayerEvents and
 * setNewMetadata keep the EPG updater, saved episode positions and session metadata in step with
 * the player. Browse requests are answered from RadioBrowseTree, held back until the first load
 * and re-announced to subscribed parents after later loads.
 */
package com.obvetix.radiolikemee.music

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.MediaBrowserServiceCompat
import com.example.android.uamp.media.library.IMediaMetadataUpdate
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.obvetix.radiolikemee.ads.AdPolicy
import com.obvetix.radiolikemee.music.actions.FavouriteActionProvider
import com.obvetix.radiolikemee.music.actions.SeekBackwardActionProvider
import com.obvetix.radiolikemee.music.actions.SeekForwardActionProvider
import com.obvetix.radiolikemee.ui.podcast.series.DownloadService

/**
 * The media browser service: one ExoPlayer behind a MediaSessionCompat (through ExoPlayer's
 * MediaSessionConnector with the favourite / seek custom actions), the catalogue of
 * RadioMusicSource served through RadioBrowseTree, and the EPG's now playing in the metadata.
 */
class MusicService : MediaBrowserServiceCompat(), IMediaMetadataUpdate {

    private lateinit var player: ExoPlayer
    private lateinit var mediaSession: MediaSessionCompat
    private lateinit var connector: MediaSessionConnector
    private lateinit var musicSource: RadioMusicSource
    private lateinit var epgUpdater: EPGMetadataUpdater
    private lateinit var jumpMarkers: JumpMarkerStore
    private var browseTree: RadioBrowseTree? = null
    /**
     * Every parent id ever requested; it only grows, and drives notifyChildrenChanged after each
     * later catalogue load.
     */
    private val subscribed = HashSet<String>()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Starts empty, so its media id is null until the first prepare; setNewMetadata compares
     * incoming metadata against it.
     */
    private var currentMetadata: MediaMetadataCompat = MediaMetadataCompat.Builder().build()

    override fun onCreate() {
        super.onCreate()
        player = ExoPlayer.Builder(this).build()
        mediaSession = MediaSessionCompat(this, "MusicService").apply { isActive = true }
        // Publishing the token is what lets browser clients build a controller once they connect.
        sessionToken = mediaSession.sessionToken
        musicSource = RadioMusicSource(this)
        epgUpdater = EPGMetadataUpdater(this, this)
        jumpMarkers = JumpMarkerStore(this)

        connector = MediaSessionConnector(mediaSession)
        connector.setPlayer(player)
        connector.setPlaybackPreparer(Preparer())
        // The connector reads this provider only when its metadata is invalidated, so assigning
        // currentMetadata has no effect on the session until invalidateMediaSessionMetadata is
        // called.
        connector.setMediaMetadataProvider { currentMetadata }
        connector.setCustomActionProviders(FavouriteActionProvider(this, mediaSession, musicSource),
                SeekBackwardActionProvider(this, mediaSession), SeekForwardActionProvider(this, mediaSession))
        player.addListener(PlayerEvents())

        // Counts catalogue loads: at the first (0) only the tree is built, since no list has been
        // sent yet; from the second on every subscribed parent is told to reload.
        var loads = 0
        musicSource.whenReady {
            browseTree = RadioBrowseTree(this, musicSource)
            // After a refresh, subscribers get the rebuilt lists.
            if (loads++ > 0) for (parentId in subscribed) notifyChildrenChanged(parentId)
        }
        // Starts the first load; browseTree stays null until it ends.
        musicSource.refresh()
    }

    override fun onDestroy() {
        // Saves an episode's position while the player still exists, before it is released below.
        saveJumpMarker()
        mediaSession.isActive = false
        mediaSession.release()
        // The connector is detached before the player is released, so it no longer drives a
        // released player.
        connector.setPlayer(null)
        player.release()
        super.onDestroy()
    }

    /**
     * Every caller gets the same root id "/", whatever its package or uid.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot =
            BrowserRoot("/", null)

    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        // Recorded before answering, so this parent is notified after later refreshes too.
        subscribed.add(parentId)
        val tree = browseTree
        if (tree == null) {
            // Answered once the catalogue is in.
            result.detach()
            musicSource.whenReadyOnce { result.sendResult(children(parentId)) }
            return
        }
        result.sendResult(children(parentId))
    }

    /**
     * An unknown parent id or a missing tree yields an empty list, not an error.
     */
    private fun children(parentId: String): MutableList<MediaBrowserCompat.MediaItem> =
            browseTree?.get(parentId)?.map { toMediaItem(it) }?.toMutableList() ?: ArrayList()

    /** The description with the custom keys in its extras, where ChannelItem reads them. */
    private fun toMediaItem(metadata: MediaMetadataCompat): MediaBrowserCompat.MediaItem {
        // getDescription() drops the custom keys, so the description is rebuilt below with the
        // extras added.
        val description = metadata.description
        val extras = MediaExtras.toExtras(metadata)
        // getLong returns 0 for a missing key, so items without a duration carry 0 here.
        extras.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION))
        metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM)?.let { extras.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, it) }
        // Only a flag value of exactly 1 marks a browsable item; any other value, including a
        // missing key (0), makes it playable.
        val browsable = metadata.getLong("com.example.android.uamp.media.METADATA_KEY_UAMP_FLAGS") == 1L
        val withExtras = MediaDescriptionCompat.Builder()
                .setMediaId(description.mediaId)
                .setTitle(description.title)
                .setSubtitle(description.subtitle)
                .setDescription(description.description)
                .setIconUri(metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI)?.let { Uri.parse(it) })
                .setMediaUri(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)?.let { Uri.parse(it) })
                .setExtras(extras)
                .build()
        return MediaBrowserCompat.MediaItem(withExtras,
                if (browsable) MediaBrowserCompat.MediaItem.FLAG_BROWSABLE else MediaBrowserCompat.MediaItem.FLAG_PLAYABLE)
    }

    override fun getCurrentMetadata(): MediaMetadataCompat = currentMetadata

    /** May be called from any thread (the EPG updater loads artwork off the main thread). */
    override fun setNewMetadata(metadata: MediaMetadataCompat) {
        // Posting runs the comparison and the swap on the main looper, whichever thread called.
        mainHandler.post {
            // A late EPG answer for an item no longer playing is dropped.
            if (metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) ==
                    currentMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)) {
                currentMetadata = metadata
                connector.invalidateMediaSessionMetadata()
            }
        }
    }

    private fun isEpisode(metadata: MediaMetadataCompat): Boolean {
        val type = metadata.getString(MediaExtras.MEDIA_TYPE)
        return type == RadioMusicSource.MediaType.PODCAST.name || type == RadioMusicSource.MediaType.FAVOURITE_PODCAST.name
    }

    private fun saveJumpMarker() {
        // With no media id (nothing prepared yet) there is nothing to save, and isEpisode skips
        // streams and service audio.
        val mediaId = currentMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) ?: return
        if (isEpisode(currentMetadata)) jumpMarkers.setMarker(mediaId, player.currentPosition)
    }

    private fun prepare(metadata: MediaMetadataCompat, playWhenReady: Boolean) {
        // A stopped item's marker was kept when it stopped (and may since have been moved by the episode dialog).
        if (player.playbackState != Player.STATE_IDLE) saveJumpMarker()
        // The outgoing item is reported stopped before currentMetadata is replaced, so the EPG
        // updater is told about the old item.
        epgUpdater.onStopped(this, currentMetadata)
        currentMetadata = metadata
        val mediaId = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
        val episode = isEpisode(metadata)
        // A downloaded episode plays from its file.
        val file = if (episode) DownloadService.getDownloadedFile(mediaId, this) else null
        // The downloaded file wins over the metadata's URI; with neither, nothing further is done.
        val uri = file?.let { Uri.fromFile(it).toString() } ?: metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI) ?: return
        // An item without a media id uses its URI as the player's media id.
        player.setMediaItem(MediaItem.Builder().setMediaId(mediaId ?: uri).setUri(uri).build())
        // An episode resumes where it was left.
        if (episode && mediaId != null) {
            // A marker of 0 or less is ignored, so the episode starts from the beginning.
            jumpMarkers.getMarker(mediaId)?.takeIf { it > 0 }?.let { player.seekTo(it) }
        }
        player.prepare()
        player.playWhenReady = playWhenReady
        // A stream start counts towards the ads' frequency.
        if (playWhenReady && !episode) AdPolicy(this).countStreamStart()
        // Pushes the new currentMetadata into the session now, rather than waiting for an EPG
        // update.
        connector.invalidateMediaSessionMetadata()
    }

    private inner class Preparer : MediaSessionConnector.PlaybackPreparer {
        /**
         * Search actions are not offered, matching the empty onPrepareFromSearch.
         */
        override fun getSupportedPrepareActions(): Long =
                PlaybackStateCompat.ACTION_PREPARE_FROM_MEDIA_ID or PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or
                        PlaybackStateCompat.ACTION_PREPARE_FROM_URI or PlaybackStateCompat.ACTION_PLAY_FROM_URI

        /**
         * A plain prepare reloads whatever item the player already holds.
         */
        override fun onPrepare(playWhenReady: Boolean) {
            player.prepare()
            player.playWhenReady = playWhenReady
        }

        override fun onPrepareFromMediaId(mediaId: String, playWhenReady: Boolean, extras: Bundle?) {
            // Waits for the first catalogue load if needed; an id missing from the catalogue
            // prepares nothing.
            musicSource.whenReadyOnce { musicSource.find(mediaId)?.let { prepare(it, playWhenReady) } }
        }

        override fun onPrepareFromSearch(query: String, playWhenReady: Boolean, extras: Bundle?) {}

        override fun onPrepareFromUri(uri: Uri, playWhenReady: Boolean, extras: Bundle?) {
            // A URI becomes a one-off item whose media id and URI are the URI itself and whose
            // title is its last path segment; it has no MEDIA_TYPE, so it is never an episode and
            // keeps no marker.
            prepare(MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, uri.toString())
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, uri.toString())
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, uri.lastPathSegment)
                    .build(), playWhenReady)
        }

        /**
         * Returning false marks any other command as not handled here.
         */
        override fun onCommand(player: Player, command: String, extras: Bundle?, cb: ResultReceiver?): Boolean {
            // "refresh" reloads the catalogue from the backend.
            if (command == COMMAND_REFRESH) {
                musicSource.refresh()
                return true
            }
            return false
        }
    }

    /** Tells the EPG updater about play / pause / stop, and keeps the episode's jump marker. */
    private inner class PlayerEvents : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            // Only a stop of play while the player is still READY counts as a pause; a stop due to
            // buffering, idle or end is left to onPlaybackStateChanged.
            if (isPlaying) {
                epgUpdater.onPlayStarted(this@MusicService, currentMetadata)
            } else if (player.playbackState == Player.STATE_READY) {
                saveJumpMarker()
                epgUpdater.onPaused(this@MusicService, currentMetadata)
            }
        }

        /**
         * IDLE follows a stop or an error and ENDED the item's end; both save the position and end
         * the EPG tracking.
         */
        override fun onPlaybackStateChanged(playbackState: Int) {
            if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED) {
                saveJumpMarker()
                epgUpdater.onStopped(this@MusicService, currentMetadata)
            }
        }
    }

    companion object {
        const val COMMAND_REFRESH = "com.obvetix.radiolikemee.music.REFRESH"
    }
}
