/*
 * A follow request from a fragment runs at once, or, if the user is logged out, waits in pending
 * while the login screen runs under REQUEST_LOGIN. The host must pass that result to
 * handleActivityResult, which clears pending and, after a successful login, runs the request and
 * reports the wished state. Running it changes the local favourites first, then asks the server,
 * undoes the local change if no result comes back, and refreshes the player either way.
 */
package com.obvetix.radiolikemee.commons

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.obvetix.radiolikemee.api.ApiService
import com.obvetix.radiolikemee.commons.analytics.AnalyticsTracker
import com.obvetix.radiolikemee.music.MusicPlayer
import com.obvetix.radiolikemee.ui.registration.RegisterActivity
import com.obvetix.regiocastapi.model.Taxonomy
import com.obvetix.regiocastapi.model.auth.ApiError
import com.obvetix.regiocastapi.model.auth.ContentResponse

/**
 * Follows or unfollows a podcast series: stored locally at once and on the server, reverted when the
 * server refuses. A logged-out user goes through the login first; the follow is then repeated from
 * handleActivityResult.
 */
class FavouriteManager(private val player: MusicPlayer) {

    /**
     * Holds at most one waiting request; a second logged-out toggle replaces the first.
     */
    private var pending: PendingFavourite? = null

    private class PendingFavourite(val id: String?, val wish: Boolean, val title: String?, val taxonomy: Taxonomy?)

    /** True when the new state is applied; false when the login was started instead. */
    fun toggleFavourite(fragment: Fragment, id: String?, wish: Boolean, title: String?, taxonomy: Taxonomy?): Boolean {
        val activity = fragment.activity ?: return false
        if (!ApiService.obtain(activity).isLoggedIn()) {
            pending = PendingFavourite(id, wish, title, taxonomy)
            fragment.startActivityForResult(RegisterActivity.createLoginIntent(activity), REQUEST_LOGIN)
            return false
        }
        /**
         * Logged in but without an id, the call does nothing and returns false, just as in the
         * login case.
         */
        if (id == null) return false
        apply(activity, id, wish, title, taxonomy)
        return true
    }

    fun handleActivityResult(context: Context?, requestCode: Int, resultCode: Int, data: Intent?, onResult: (Boolean) -> Unit) {
        val favourite = pending
        // Another request code, no waiting request or no context returns early and leaves pending
        // as it was.
        if (requestCode != REQUEST_LOGIN || favourite == null || context == null) return
        // Cleared before the result is checked, so a cancelled login drops the request and
        // onResult is not called.
        pending = null
        if (resultCode == Activity.RESULT_OK && favourite.id != null) {
            apply(context, favourite.id, favourite.wish, favourite.title, favourite.taxonomy)
            onResult(favourite.wish)
        }
    }

    private fun apply(context: Context, id: String, wish: Boolean, title: String?, taxonomy: Taxonomy?) {
        val preferences = UserPreferences.getInstance(context)
        if (wish) preferences.addFavorite(id) else preferences.removeFavorite(id)
        ApiService.obtain(context).setFavoriteStation(context, wish, id, object : ApiService.Callback<ContentResponse> {
            override fun onResult(result: ContentResponse?, error: ApiError?) {
                if (result == null) {
                    // No result undoes the local change: a failed follow removes the id again, and
                    // a failed unfollow adds it back.
                    if (wish) preferences.removeFavorite(id) else preferences.addFavorite(id)
                } else {
                    AnalyticsTracker.setSeriesFollow(context, title, taxonomy, id, wish, true)
                }
                player.refresh()
            }
        })
    }

    companion object {
        private const val REQUEST_LOGIN = 1003
    }
}
