// Stand-in for the UAMP sample's browse-tree type (com.example.android.uamp.media.library), which can't be had:
// written from its callers (RadioBrowseTree, the media service).
package com.example.android.uamp.media.library

import android.support.v4.media.MediaMetadataCompat

/** A media tree: the children of a browsable media id, or null for an unknown id. */
interface AbstractBrowseTree {
    operator fun get(mediaId: String): List<MediaMetadataCompat>?
}
