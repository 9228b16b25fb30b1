package com.obvetix.radiolikemee.ui.fragments.sleep

import androidx.lifecycle.Observer

/** Marks the row whose URL plays now (null: none). */
class SelectedUrlObserver(private val adapter: SleepSoundsAdapter) : Observer<String?> {
    override fun onChanged(url: String?) {
        adapter.setSelectedUrl(url)
    }
}
