// Stand-in for the UAMP sample's metadata-update hook (com.example.android.uamp.media.library), which can't be had:
// written from its callers (EPGMetadataUpdater, the media service).
package com.example.android.uamp.media.library

import android.support.v4.media.MediaMetadataCompat

/** The owner of the session's now-playing metadata. */
interface IMediaMetadataUpdate {
    fun getCurrentMetadata(): MediaMetadataCompat
    fun setNewMetadata(metadata: MediaMetadataCompat)
}
