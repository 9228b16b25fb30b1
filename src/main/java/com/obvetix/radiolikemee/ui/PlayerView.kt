package com.obvetix.radiolikemee.ui

import com.obvetix.radiolikemee.music.model.MediaItemData

/** The player screen as its scroll listener and view model see it. */
interface PlayerView {
    fun refreshDock()
    fun notifyContentChanged()
    fun setDockVisible(visible: Boolean)
    fun setDockState(canRefreshData: Boolean, animate: Boolean)
    fun isPlayerIdle(): Boolean
    fun updateItemAt(position: Int)
    fun scrollToTop()
    fun pausePlayback()

    /** Answer of a favourite toggle: the item's new state. */
    fun onFavoriteResult(item: MediaItemData, isFav: Boolean, isPodcast: Boolean)

    /** A favourite toggle needs a logged-in user. */
    fun requestLogin()
}
