/*
 * Adds a 30-second skip-ahead custom action to the media session. It is shown only while
 * SeekableMediaCheck accepts the current item's media type, and it seeks the player forward from
 * its current position.
 */
package com.obvetix.radiolikemee.music.actions

import android.content.Context
import android.os.Bundle
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.Player
import de.antennemv.extra.R

/**
 * Support for seek forward action.
 */
class SeekForwardActionProvider(private val context: Context, private val mediaSession: MediaSessionCompat) : MediaSessionConnector.CustomActionProvider {

    companion object {
        const val ACTION_SEEK_FORWARD = "com.obvetix.radiolikemee.music.actions.ACTION_SEEK_FORWARD"
        const val SEEK_FORWARD_MILLI = 30000L
    }

    override fun getCustomAction(player: Player): PlaybackStateCompat.CustomAction? {
        val mediaType = mediaSession.controller?.metadata?.getString("metadata_key_media_type")
        return if (SeekableMediaCheck.isSeekable(mediaType)) {
            PlaybackStateCompat.CustomAction.Builder(ACTION_SEEK_FORWARD,
                    context.resources.getString(R.string.seek_forward), R.drawable.ic_forward_30_black_36dp)
                .build()
        } else {
            null
        }
    }

    override fun onCustomAction(player: Player, action: String, bundle: Bundle?) {
        // The action name and bundle are not checked. At 65000 ms this seeks to 95000 ms, and the
        // target is not limited to the item's duration here.
        player.seekTo(player.currentPosition + SEEK_FORWARD_MILLI)
    }

}
