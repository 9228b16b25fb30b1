package com.obvetix.radiolikemee.ui.fragments.sleep

import androidx.lifecycle.Observer
import com.obvetix.radiolikemee.music.model.MediaItemData

/** Fills the list with the children of the parent id: the podcast series, or the episodes of one. */
class SelectedEpisodeObserver(private val adapter: SleepSoundsAdapter) : Observer<List<MediaItemData>> {
    override fun onChanged(items: List<MediaItemData>?) {
        if (items != null) {
            adapter.setMediaItems(items)
        }
    }
}
