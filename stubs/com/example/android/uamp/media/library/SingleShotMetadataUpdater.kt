// Stand-in for the UAMP sample's SingleShotMetadataUpdater (com.example.android.uamp.media.library), which can't be
// had: written from its callers (EPGMetadataUpdater, the media service).
package com.example.android.uamp.media.library

import android.content.Context
import android.support.v4.media.MediaMetadataCompat

/** Told by the player's owner when playback of an item starts, pauses or stops. */
abstract class SingleShotMetadataUpdater {
    open fun onPlayStarted(context: Context, metadata: MediaMetadataCompat) {}
    open fun onPaused(context: Context, metadata: MediaMetadataCompat) {}
    open fun onStopped(context: Context, metadata: MediaMetadataCompat) {}
}
