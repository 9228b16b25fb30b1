/*
 * Adds a 10-second rewind custom action to the media session. It is shown only while
 * SeekableMediaCheck accepts the current item's media type, and it seeks the player back from its
 * current position.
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
 * Support for seek backward action.
 */
class SeekBackwardActionProvider(private val context: Context, private val mediaSession: MediaSessionCompat) : MediaSessionConnector.CustomActionProvider {

    companion object {
        const val ACTION_SEEK_BACKWARD = "com.obvetix.radiolikemee.music.actions.ACTION_SEEK_BACKWARD"
        const val SEEK_BACKWARD_MILLI = 10000L
    }

    override fun getCustomAction(player: Player): PlaybackStateCompat.CustomAction? {
        val mediaType = mediaSession.controller?.metadata?.getString("metadata_key_media_type")
        return if (SeekableMediaCheck.isSeekable(mediaType)) {
            PlaybackStateCompat.CustomAction.Builder(ACTION_SEEK_BACKWARD,
                    context.resources.getString(R.string.seek_backward), R.drawable.ic_replay_10_black_36dp)
                .build()
        } else {
            null
        }
    }

    override fun onCustomAction(player: Player, action: String, bundle: Bundle?) {
        // The action name and bundle are not checked. At 65000 ms this seeks to 55000 ms, and
        // within the first 10000 ms the target goes below zero.
        player.seekTo(player.currentPosition - SEEK_BACKWARD_MILLI)
    }

}
