package com.obvetix.radiolikemee.ui.intro

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obvetix.radiolikemee.ads.AdPolicy
import com.obvetix.radiolikemee.api.ApiManager
import com.obvetix.radiolikemee.api.ApiService
import com.obvetix.radiolikemee.commons.UserPreferences
import com.obvetix.radiolikemee.commons.user.FieldRequirements
import com.obvetix.radiolikemee.parse.Logger
import com.obvetix.radiolikemee.preferences.StartPageConfigStore
import com.obvetix.radiolikemee.ui.intro.support.getForceUpdateInfo
import com.obvetix.radiolikemee.ui.registration.RegistrationField
import com.obvetix.regiocastapi.ResponseCallback
import com.obvetix.regiocastapi.model.ApiError
import com.obvetix.regiocastapi.model.DisplayAds
import com.obvetix.regiocastapi.model.MainConfig
import com.obvetix.regiocastapi.model.Settings
import com.obvetix.regiocastapi.model.profile.ProfileResponseData

/**
 * The intro's steps, in order: the backend's config (an error offers a retry) and the splash's display ad (its
 * time, or until back from its page once tapped), a hard or recommended
 * update, the welcome page, the data-privacy consent, the location step, the e-mail confirmation of a
 * pending registration, the complete-profile task, then the main screen. Welcome, consent and the
 * location answer are stored, so a later start goes straight to the main screen. The pages' URLs are
 * the backend settings' welcomeUrl, privacyUrl and locationUrl.
 */
class IntroViewModel(context: Context) : ViewModel() {

    /** The splash ad: its image and the page a tap opens. */
    class Ad(val imageUrl: String, val clickUrl: String)

    /** A value to act on once: content() marks it handled. */
    class Event<T>(private val value: T) {
        private var handled = false

        fun isHandled() = handled

        fun content(): T {
            handled = true
            return value
        }
    }

    private val context = context.applicationContext
    private val preferences = UserPreferences.getInstance(context)
    private val handler = Handler(Looper.getMainLooper())
    private val ads = MutableLiveData<Ad>()
    private val errors = MutableLiveData<Event<Throwable?>>()

    private var view: IntroView? = null
    private var loading = false
    private var settings: Map<String, String>? = null
    private var forceUpdate: ForceUpdateInfo? = null
    private var registrationDone = false
    private var tasksDone = false
    private var newsletter = false
    /** The splash stays while the display ads are asked for and while their ad is shown. */
    private var waitingForAd = false
    private var adOpened = false
    private val adShown = Runnable { endAdWait() }

    fun adLiveData(): LiveData<Ad> = ads

    fun errorLiveData(): LiveData<Event<Throwable?>> = errors

    fun attachView(view: IntroView) {
        this.view = view
    }

    /** Loads the config on the first resume, and again after an error (the retry recreates the screen). */
    fun onResumed() {
        if (settings == null && !loading) {
            load()
        } else if (adOpened) {
            // Back from the ad's page: the start goes on.
            adOpened = false
            endAdWait()
        }
    }

    fun onForceUpdateResult() {
        // A hard update is left only by updating: it is shown again.
        if (forceUpdate?.hardUpdate == false) {
            forceUpdate = null
        }
        nextStep()
    }

    fun onNext() {
        preferences.setWelcomeInfo(true)
        nextStep()
    }

    /** False: back from the privacy page, whose consent page is shown again. */
    fun setPrivacyAccepted(accepted: Boolean) {
        preferences.setDataPrivacy(accepted)
        nextStep()
    }

    fun setPermissionGranted(granted: Boolean) {
        preferences.setLocationEnabled(granted)
        nextStep()
    }

    fun onRegistrationResult() {
        registrationDone = true
        // A registration finished here brings the newsletter offer on the main screen, and the
        // account's media (favourites).
        newsletter = ApiService.obtain(context).isLoggedIn()
        view?.refreshMedia()
        nextStep()
    }

    fun onTasksResult() {
        tasksDone = true
        nextStep()
    }

    fun onAdClicked() {
        Logger.log("IntroViewModel", "splash ad clicked: " + ads.value?.clickUrl)
        handler.removeCallbacks(adShown)
        adOpened = true
    }

    override fun onCleared() {
        handler.removeCallbacksAndMessages(null)
        view = null
    }

    private fun load() {
        loading = true
        waitingForAd = true
        val api = ApiManager.obtain(context)
        api.loadDisplayAds(null, object : Answer<DisplayAds>() {
            override fun onSuccess(response: DisplayAds, error: ApiError?) {
                val ad = response.ads?.firstOrNull { !it.imageUrl.isNullOrEmpty() } ?: return endAdWait()
                ads.value = Ad(ad.imageUrl, ad.linkUrl ?: "")
                // Shown as long as an in-app banner without a duration of its own.
                handler.postDelayed(adShown, AD_MILLIS)
            }

            // The splash shows no ad then; the config call reports the error.
            override fun failed(message: String?) = endAdWait()
        })
        api.loadMainConfig(object : Answer<MainConfig>() {
            override fun onSuccess(response: MainConfig, error: ApiError?) {
                forceUpdate = response.forceUpdate?.getForceUpdateInfo(context)
                StartPageConfigStore(context).setStartPageConfig(response.config.orEmpty().toMutableList())
                AdPolicy(context).storeConfig(response.config)
                api.loadSettings(object : Answer<Settings>() {
                    override fun onSuccess(response: Settings, error: ApiError?) {
                        loading = false
                        settings = response.values ?: emptyMap()
                        nextStep()
                    }
                })
            }
        })
    }

    /**
     * Posted, so that what the page does after reporting (OK clears the back stack) is done before
     * the next page is shown.
     */
    private fun nextStep() {
        handler.post { showNextStep() }
    }

    private fun endAdWait() {
        waitingForAd = false
        nextStep()
    }

    private fun showNextStep() {
        val view = view ?: return
        val urls = settings ?: return
        if (waitingForAd) return
        val loggedIn = ApiService.obtain(context).isLoggedIn()
        val update = forceUpdate
        when {
            update != null -> view.showForceUpdate(update)
            preferences.getWelcomeInfo() != true -> view.showWelcome(urls["welcomeUrl"] ?: "")
            preferences.getDataPrivacy() != true -> view.showDataPrivacy(urls["privacyUrl"] ?: "")
            preferences.isLocationPromptShown -> view.showLocationStep(urls["locationUrl"] ?: "")
            !loggedIn && !registrationDone && preferences.getVerificationEmail() != null -> view.openRegistration()
            loggedIn && !tasksDone && isProfileIncomplete() -> view.openTasks()
            else -> view.openMain(newsletter)
        }
    }

    /**
     * A profile field that the stored schema requires is empty in the stored profile (the schema's
     * other fields, such as the password, aren't kept in the profile).
     */
    private fun isProfileIncomplete(): Boolean {
        val profile = preferences.getProfile() ?: return false
        val fields = preferences.getProfileFields()
        return RegistrationField.values().any { FieldRequirements.isRequired(fields, it) && profileValue(profile, it.fieldName).isNullOrBlank() }
    }

    private fun profileValue(profile: ProfileResponseData, field: String?): String? = when (field) {
        "firstName" -> profile.firstName
        "lastName" -> profile.lastName
        "email" -> profile.email
        "phone" -> profile.phone
        "address" -> profile.street
        "zip" -> profile.zip
        "city" -> profile.city
        "birthday" -> profile.birthday
        "gender" -> profile.gender
        else -> ""
    }

    /** A backend answer; an error or failure ends the load and is reported to the screen. */
    private abstract inner class Answer<T> : ResponseCallback<T> {
        override fun onError(status: Int, message: String?) = failed("$status $message")

        override fun onFailure(message: String?) = failed(message)

        open fun failed(message: String?) {
            loading = false
            errors.value = Event(Exception(message))
        }
    }

    companion object {
        private const val AD_MILLIS = 6000L
    }
}
