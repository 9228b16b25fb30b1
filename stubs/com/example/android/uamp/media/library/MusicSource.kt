// Stand-in for the UAMP sample's MusicSource (com.example.android.uamp.media.library), which can't be had:
// written from its callers (RadioBrowseTree, FavouriteActionProvider, the media service).
package com.example.android.uamp.media.library

import android.support.v4.media.MediaMetadataCompat

/** A catalogue of playable items that can be reloaded from its origin. */
interface MusicSource : Iterable<MediaMetadataCompat> {
    fun refresh()
}
