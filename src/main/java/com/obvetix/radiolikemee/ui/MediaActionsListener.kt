/*
 * Declares the callbacks that the player's rows and dialogs use to reach the player screen:
 * navigation, favourites, episode progress and status, taps by list position, downloads, alarms
 * and the sleep timer.
 */
package com.obvetix.radiolikemee.ui

import com.obvetix.radiolikemee.music.EpisodeProgressStore.ListenedState
import com.obvetix.radiolikemee.music.EpisodeProgressStore.QuartileState
import com.obvetix.radiolikemee.music.model.MediaItemData

/** What the player's rows, carousel, context menu and episode dialog ask of the player screen. */
interface MediaActionsListener {
    fun onBackClicked()
    fun onContextMenuClicked()
    fun toggleFavorite()
    fun onPodcastInfoClicked()
    fun onQuartileReached(episode: MediaItemData, quartile: QuartileState)
    /**
     * episodeId is nullable, so an implementation has to handle a missing id.
     */
    fun setEpisodeStatus(episodeId: String?, state: ListenedState)
    fun onEpisodeOptionsClicked(position: Int)
    fun onEpisodeClicked(position: Int)
    fun onEpgEntryClicked(position: Int)
    fun onHeaderUpdated()
    fun onDownloadStateChanged()
    fun setAlarm(serviceUrl: String?)
    fun startSleepTimer(item: MediaItemData?)
}
