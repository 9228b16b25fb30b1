/*
 * Builds the home screen's list of sections and the messages shown after a favorite toggle, and
 * publishes both as LiveData. Subscribing to a browser parent id makes each children load refill
 * the favorite channel list and then refetch the start page. The connection observer also
 * refetches the start page each time it reports true. Each fetch outcome rebuilds the sections
 * from the start-page JSON kept by AlarmDefaults, which is saved fresh on success, and puts the
 * favorites at the head of the "foryou" section. currentParentId records the active subscription
 * so that a later switch or onCleared can undo it, along with the connection observer.
 */
package com.obvetix.radiolikemee.ui.home

import android.content.Context
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obvetix.regiocastapi.ResponseCallback
import com.obvetix.radiolikemee.api.ApiManager
import com.obvetix.radiolikemee.api.ChannelTracker
import com.obvetix.radiolikemee.api.account.ApiCallback
import com.obvetix.radiolikemee.api.ApiService
import com.obvetix.radiolikemee.commons.AlarmDefaults
import com.obvetix.radiolikemee.commons.UserPreferences
import com.obvetix.radiolikemee.commons.analytics.AnalyticsTracker
import com.obvetix.radiolikemee.model.ChannelItem
import com.obvetix.radiolikemee.model.HomeSection
import com.obvetix.radiolikemee.music.MediaSessionConnection
import com.obvetix.radiolikemee.music.MusicPlayer
import com.obvetix.radiolikemee.parse.HomeSectionStore
import com.obvetix.radiolikemee.parse.JsonParser
import com.obvetix.radiolikemee.parse.Logger
import com.obvetix.regiocastapi.model.ApiError
import com.obvetix.regiocastapi.model.StartPage
import com.obvetix.regiocastapi.model.response.ContentResponse
import com.obvetix.regiocastapi.model.response.ErrorResponse
import de.antennemv.extra.R

/**
 * Uses the context, browser and connection it inherits from MusicPlayer.
 */
class HomeViewModel internal constructor(context: Context, mediaSessionConnection: MediaSessionConnection) : MusicPlayer(context, mediaSessionConnection) {

    /**
     * Written only by loadStartPage's callbacks through postValue, which can be called from any
     * thread, so the callback's thread does not matter.
     */
    private val sectionsData = MutableLiveData<List<HomeSection>>()
    val sections: LiveData<List<HomeSection>> = sectionsData

    /**
     * Carries the localized text for a favorite toggle that received a server response.
     */
    private val messageData = MutableLiveData<String>()
    val message: LiveData<String> = messageData

    /**
     * Parent id of the active browser subscription, or null before the first subscribeToParent;
     * unsubscribe does nothing for null.
     */
    private var currentParentId: String? = null
    /**
     * Rebuilt from scratch on each children load and spliced into the "foryou" section by
     * buildSections, so the sections reflect the latest load.
     */
    private val favoriteChannels: ArrayList<ChannelItem> = ArrayList()

    /**
     * Both overloads route to setFavoriteItems, so a load with or without options triggers the
     * same refill and start-page fetch.
     */
    private val subscriptionCallback = object : MediaBrowserCompat.SubscriptionCallback() {

        override fun onChildrenLoaded(parentId: String, children: MutableList<MediaBrowserCompat.MediaItem>, options: Bundle) {
            setFavoriteItems(children)
        }

        override fun onChildrenLoaded(parentId: String, children: MutableList<MediaBrowserCompat.MediaItem>) {
            setFavoriteItems(children)
        }
    }

    /**
     * Registered with observeForever, so it stays active until unsubscribe removes it; a false
     * value is ignored.
     */
    private val connectionObserver = Observer<Boolean> { connected ->
        if (connected) {
            loadStartPage()
        }
    }

    /**
     * Every outcome posts sections. On success the response is saved as JSON first, so
     * buildSections reads the new page. On error or failure it rebuilds from whatever page was
     * saved earlier, giving an empty list if none parses.
     */
    private fun loadStartPage() {
        val apiManager = ApiManager.obtain(context)
        val preferences = UserPreferences.getInstance(context)
        apiManager.loadStartPage(preferences.getStationId(), object : ResponseCallback<StartPage> {

            override fun onSuccess(response: StartPage, error: ApiError?) {
                // Must run before buildSections, which reads the start page back from this store
                // rather than using the response directly.
                AlarmDefaults.saveStartPage(context, JsonParser.toJson(response))
                ChannelTracker.track(context, response.channels)
                sectionsData.postValue(buildSections(context))
            }

            override fun onError(status: Int, message: String) {
                sectionsData.postValue(buildSections(context))
            }

            override fun onFailure(t: String?) {
                sectionsData.postValue(buildSections(context))
            }
        })
    }

    /**
     * For a null id it returns early and leaves the connection observer registered.
     */
    private fun unsubscribe(parentMediaId: String?) {
        if (parentMediaId == null) {
            return
        }
        browser.unsubscribe(parentMediaId, subscriptionCallback)
        connection.removeObserver(connectionObserver)
    }

    fun showFavoriteRoot() {
        // Drops the current subscription first, so the earlier parent stops delivering children
        // into favoriteChannels.
        unsubscribe(currentParentId)
        subscribeToParent("favorite_root/")
    }

    fun subscribeToParent(parentMediaId: String) {
        // Clears any earlier subscription to this same id, and the observer, before registering
        // again, so repeated calls do not stack callbacks.
        unsubscribe(parentMediaId)
        currentParentId = parentMediaId
        browser.subscribe(parentMediaId, subscriptionCallback)
        connection.observeForever(connectionObserver)
    }

    /**
     * observeForever registrations are not tied to a lifecycle, so the observer has to be removed
     * here along with the subscription.
     */
    override fun onCleared() {
        super.onCleared()
        unsubscribe(currentParentId)
    }

    /**
     * Changes the local favorite state first and sends the change to the server afterwards,
     * reverting the local state if no response arrives. A logged-out user gets no change at all.
     */
    fun toggleFavorite(channelItem: ChannelItem?, isPodcast: Boolean) {
        val apiService = ApiService.obtain(context)
        if (!apiService.isLoggedIn()) {
            return
        }
        val stationId = channelItem?.stationId
        val preferences = UserPreferences.getInstance(context)
        // Sets the direction: true means remove, and the request sends !wasFavorite as the new
        // state.
        val wasFavorite = preferences.isFavorite(stationId)
        if (wasFavorite) {
            preferences.removeFavorite(stationId ?: return)
        } else {
            preferences.addFavorite(stationId ?: return)
        }
        // A null station id changes nothing and sends no request.
        if (stationId != null) {
            apiService.setFavoriteStation(context, !wasFavorite, stationId, object : ApiCallback<ContentResponse> {

                override fun onResult(response: ContentResponse?, error: ErrorResponse?) {
                    if (response == null) {
                        // The request failed, so the local favorite state is reverted
                        if (wasFavorite) {
                            preferences.addFavorite(stationId)
                        } else {
                            preferences.removeFavorite(stationId)
                        }
                    } else {
                        // Chooses one of four texts: removed or added, each in a podcast or a
                        // channel form.
                        val message: String = if (wasFavorite) {
                            if (isPodcast) context.getString(R.string.podcast_remove_from_favorites_message) else context.getString(R.string.channel_remove_from_favorites_message)
                        } else {
                            if (isPodcast) context.getString(R.string.podcast_added_to_favorites_message) else context.getString(R.string.channel_added_to_favorites_message)
                        }
                        messageData.postValue(message)
                        // This cannot fail here, because a non-null stationId requires a non-null
                        // channelItem.
                        val channelItem = channelItem!!
                        AnalyticsTracker.setSeriesFollow(context, channelItem.name, channelItem.taxonomy, channelItem.stationId, !wasFavorite, isPodcast)

                    }
                }
            })
        }
    }

    /**
     * Skips items without a media id, so three children with one null id leave two favorites. The
     * start-page fetch that follows rebuilds the sections with the new list.
     */
    private fun setFavoriteItems(result: List<MediaBrowserCompat.MediaItem>) {
        favoriteChannels.clear()
        for (item in result) {
            if (item.description.mediaId != null) {
                favoriteChannels.add(ChannelItem(item))
            }
        }

        loadStartPage()
    }

    private fun buildSections(context: Context): List<HomeSection> {
        val json = AlarmDefaults.getStartPage(context)
        // Parses the saved copy, so a failed fetch still yields the last page that was saved.
        val startPage = JsonParser.fromJson(json, StartPage::class.java)
        if (startPage != null) {
            val sections = startPage.sections
            val loggedIn = ApiService.obtain(context).isLoggedIn()
            val homeSections = HomeSection.fromSections(sections, loggedIn, context)
            for (section in homeSections) {
                if (TextUtils.equals(section.id, "foryou")) {
                    // Favorites come first, followed by the section's own items without streams and podcast series
                    val items = ArrayList(section.allItemsInSection)
                    // The copy made above is needed because this empties the same list it came
                    // from.
                    section.allItemsInSection.clear()
                    section.allItemsInSection.addAll(favoriteChannels)

                    // With favorites F1, F2 and section items S (streamplay), X and P
                    // (podcast_series), the section ends up as F1, F2, X.
                    for (item in items) {
                        if (item.elementType == "streamplay" || item.elementType == "podcast_series") {
                            continue
                        }
                        section.allItemsInSection.add(item)
                    }
                    // Only the first section with id "foryou" receives the favorites.
                    break
                }
            }
            Logger.log("StartPage", "onResponse: ")
            // Hands the finished sections to HomeSectionStore before they are returned and posted.
            HomeSectionStore.handleServiceSections(homeSections, context)
            return homeSections
        } else {
            return ArrayList()
        }
    }

    /**
     * Ignores modelClass and always builds a HomeViewModel, so the unchecked cast holds only when
     * that class is requested.
     */
    class HomeViewModelFactory(private val appContext: Context, private val connection: MediaSessionConnection) : ViewModelProvider.NewInstanceFactory() {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return HomeViewModel(appContext, connection) as T
        }
    }
}
