/*
 * Offers a toggle-favourite custom action for the current station on the media session and applies
 * it both locally and on the server. getCustomAction reads the session's current metadata on each
 * call to decide whether to show the action and which star icon to use. onCustomAction flips the
 * stored favourite state at once, sends the new state to the API, and restores the old state if no
 * result comes back. Both methods read the favourite state from UserPreferences.
 */
package com.obvetix.radiolikemee.music.actions

import android.content.Context
import android.os.Bundle
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.obvetix.radiolikemee.api.ApiService
import com.obvetix.radiolikemee.commons.UserPreferences
import com.obvetix.radiolikemee.music.RadioMusicSource
import com.obvetix.regiocastapi.model.response.ApiError
import com.obvetix.regiocastapi.model.response.ContentResponse
import com.example.android.uamp.media.library.MusicSource
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.Player
import de.antennemv.extra.R

/**
 * Support for add/remove from favourites.
 */
class FavouriteActionProvider(private val appContext: Context, private val mediaSession: MediaSessionCompat,
                              private val musicSource: MusicSource) : MediaSessionConnector.CustomActionProvider {

    companion object {
        /**
         * One action id serves both adding and removing. The label stays the add-to-favourites
         * string, and only the icon shows the current state.
         */
        const val ACTION_ADD_TO_FAVORITES = "com.obvetix.radiolikemee.music.actions.ACTION_ADD_TO_FAVORITES"
    }

    override fun getCustomAction(player: Player): PlaybackStateCompat.CustomAction? {
        val metadata = mediaSession.controller?.metadata
        val mediaType = metadata?.getString("metadata_key_media_type")
        val stationId = metadata?.getString("metadata_key_station_id")
        // The action is hidden when metadata, type or station id is missing, or when the type does
        // not support favourites.
        return if (mediaType != null && stationId != null && isFavouriteSupported(mediaType)) {
            PlaybackStateCompat.CustomAction.Builder(ACTION_ADD_TO_FAVORITES,
                    appContext.resources.getString(R.string.add_to_favorites), favouriteIcon(stationId))
                .build()
        } else {
            null
        }
    }

    override fun onCustomAction(player: Player, action: String, bundle: Bundle?) {
        val metadata = mediaSession.controller?.metadata
        val mediaType = metadata?.getString("metadata_key_media_type")
        val stationId = metadata?.getString("metadata_key_station_id")
        if (action == ACTION_ADD_TO_FAVORITES && stationId != null && mediaType != null) {
            val preferences = UserPreferences.getInstance(appContext)
            val isFavorite = preferences.isFavorite(stationId)
            // The preference changes before the request, so the icon reflects the new state
            // without waiting for the server.
            if (!isFavorite) {
                preferences.addFavorite(stationId)
            } else {
                preferences.removeFavorite(stationId)
            }

            // Sends the new state: a station not yet a favourite is sent as true.
            ApiService.obtain(appContext).setFavoriteStation(appContext, !isFavorite, stationId,
                object : ApiService.Callback<ContentResponse> {
                    override fun onResult(result: ContentResponse?, error: ApiError?) {
                        // Only a null result counts as failure, and the error is not inspected.
                        // The refresh below runs on success and failure alike, so the browse data
                        // picks up whichever state remains.
                        if (result == null) {
                            // Revert favorite status change
                            if (isFavorite) {
                                preferences.addFavorite(stationId)
                            } else {
                                preferences.removeFavorite(stationId)
                            }
                        }
                        musicSource.refresh()
                    }
                })
        }
    }

    private fun favouriteIcon(stationId: String): Int {
        return if (UserPreferences.getInstance(appContext).isFavorite(stationId)) {
            R.drawable.ic_star_black_36dp
        } else {
            R.drawable.ic_star_border_black_36dp
        }
    }

    private fun isFavouriteSupported(mediaType: String) : Boolean {
        // valueOf throws IllegalArgumentException for a type name not in MediaType. Favourites
        // need a logged-in user, and SERVICE items never get the action.
        val radioMediaType = RadioMusicSource.MediaType.valueOf(mediaType)
        return ApiService.obtain(appContext).isLoggedIn() &&
            (radioMediaType == RadioMusicSource.MediaType.STREAM ||
                radioMediaType == RadioMusicSource.MediaType.PODCAST ||
                radioMediaType == RadioMusicSource.MediaType.FAVOURITE_STREAM ||
                radioMediaType == RadioMusicSource.MediaType.FAVOURITE_PODCAST)
    }

}
