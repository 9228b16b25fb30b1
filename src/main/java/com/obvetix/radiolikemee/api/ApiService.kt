/*
 * Wraps the AuthApi account client as a process-wide singleton: email, Facebook and refresh login,
 * profile, favorites, email codes, password reset, registration and chat. The client is built once
 * from the auth/ path of the stored base URL, with SessionTokenStore holding tokens, and
 * ApiManager repoints it through setBaseUrl. Profile-returning calls pass through
 * storeSessionAndNotify, which either saves profile and favorites to UserPreferences and then
 * answers the caller, or logs out when no user id came back. Logout clears the AuthApi session,
 * any Facebook login and local preferences, then hands off to PushMessaging.
 */
package com.obvetix.radiolikemee.api

import android.content.Context
import com.obvetix.radiolikemee.commons.UserPreferences
import com.obvetix.radiolikemee.chat.PushMessaging
import com.obvetix.regiocastapi.ApiCallback
import com.obvetix.regiocastapi.AuthApi
import com.obvetix.regiocastapi.model.auth.ApiError
import com.obvetix.regiocastapi.model.auth.ContentRequest
import com.obvetix.regiocastapi.model.auth.ContentResponse
import com.obvetix.regiocastapi.model.auth.EmailCodeRequest
import com.obvetix.regiocastapi.model.auth.EmailRequest
import com.obvetix.regiocastapi.model.auth.LoginRequest
import com.obvetix.regiocastapi.model.auth.LoginResponse
import com.obvetix.regiocastapi.model.auth.PasswordResetRequest
import com.obvetix.regiocastapi.model.auth.ProfileField
import com.obvetix.regiocastapi.model.auth.ProfileRequest
import com.obvetix.regiocastapi.model.auth.ProfileResponseData
import com.obvetix.regiocastapi.model.auth.ProfileResult
import com.obvetix.regiocastapi.model.auth.ProfileWrapper
import com.obvetix.regiocastapi.model.auth.RegistrationFieldInfo
import com.obvetix.regiocastapi.model.auth.RegistrationRequest
import com.obvetix.regiocastapi.model.chat.ChatRequest
import com.obvetix.regiocastapi.model.chat.ChatResponse
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import java.io.IOException

/**
 * Singleton over AuthApi. After a successful auth call it stores the returned profile locally
 * before answering the caller. Obtain it through obtain.
 */
class ApiService private constructor(context: Context) {

    fun isLoggedIn(): Boolean {
        return client.isLoggedIn()
    }

    /**
     * Blocking call that may throw IOException; SessionTokenStore.refreshSession uses it when a
     * refresh token is stored.
     */
    @Throws(IOException::class)
    fun checkSession(): Boolean {
        return client.checkSession()
    }

    /**
     * Runs in this order: the AuthApi session first, then the Facebook SDK login if one is active,
     * then stored preferences when a context is given. PushMessaging.runWithContext gets
     * onComplete last, even when context is null.
     */
    fun logout(context: Context?, onComplete: (() -> Unit)? = null) {
        client.logout()
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut()
        }
        context?.let { UserPreferences.getInstance(it).clear() }
        PushMessaging.runWithContext(context, onComplete)
    }

    fun loginWithFacebook(context: Context?, facebookToken: String, callback: Callback<LoginResponse>) {
        client.loginWithFacebook(facebookToken, object : ApiCallback<LoginResponse> {
            override fun onSuccess(result: LoginResponse?) {
                storeSessionAndNotify(context, result?.profile, result?.profileFields) {
                    callback.onResult(result, null)
                }
            }

            // A 401 only signs out of Facebook and leaves the app session in place; a 409 runs a
            // full logout. In either case, and also for a null error, the caller then receives
            // (null, error).
            override fun onError(error: ApiError?) {
                if (error != null && error.code == 401) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut()
                    }
                } else if (error != null && error.code == 409) {
                    ApiService.logout(context)
                }
                callback.onResult(null, error)
            }
        })
    }

    /**
     * Errors are passed straight through, without the 401/409 handling that loginWithFacebook
     * applies.
     */
    fun login(context: Context?, email: String, password: String, callback: Callback<LoginResponse>) {
        client.login(LoginRequest(email, password), object : ApiCallback<LoginResponse> {
            override fun onSuccess(result: LoginResponse?) {
                storeSessionAndNotify(context, result?.profile, result?.profileFields) {
                    callback.onResult(result, null)
                }
            }

            override fun onError(error: ApiError?) {
                callback.onResult(null, error)
            }
        })
    }

    /**
     * Unlike the other login calls, this answers through ApiCallback, so failures go to onError
     * rather than to a combined onResult.
     */
    fun refreshLogin(context: Context?, callback: ApiCallback<LoginResponse>) {
        client.refreshLogin(object : ApiCallback<LoginResponse> {
            override fun onSuccess(result: LoginResponse?) {
                storeSessionAndNotify(context, result?.profile, result?.profileFields) {
                    callback.onSuccess(result)
                }
            }

            // ApiCallback's own onError runs first, then the caller's.
            override fun onError(error: ApiError?) {
                super.onError(error)
                callback.onError(error)
            }
        })
    }

    fun loadUserProfile(context: Context?, callback: Callback<ProfileResult>) {
        client.loadUserProfile(object : ApiCallback<ProfileResult> {
            override fun onSuccess(result: ProfileResult?) {
                storeSessionAndNotify(context, result?.profile, result?.profileFields) {
                    callback.onResult(result, null)
                }
            }

            override fun onError(error: ApiError?) {
                // On a 409 the caller's callback is not called; logout runs instead.
                if (error != null && error.code == 409) ApiService.logout(context) else callback.onResult(null, error)
            }
        })
    }

    /**
     * Sends the whole favorites set, not a delta: every stored favorite as "true", with stationId
     * added or removed. Stored favorites a and b, with favorite false for b, give {a: "true"}. The
     * local list is not changed here. It is rewritten only if the server's returned profile
     * carries subscriptions when storeSessionAndNotify handles the response.
     */
    fun setFavoriteStation(context: Context, favorite: Boolean, stationId: String, callback: Callback<ContentResponse>) {
        val preferences = UserPreferences.getInstance(context)
        val list = preferences.favoriteStationsList
        val subscriptions = mutableMapOf<String, String>()
        if (!list.isEmpty()) { // Protection from a case where the user have no favorites
            for (key in list) subscriptions[key] = "true"
        }
        if (favorite) {
            subscriptions[stationId] = "true"
        } else {
            subscriptions.remove(stationId)
        }
        updateUserPreferences(context, ContentRequest(subscriptions = subscriptions), callback)
    }

    fun updateUserPreferences(context: Context?, updateRequest: ContentRequest, callback: Callback<ContentResponse>) {
        client.updateUserPreferences(updateRequest, object : ApiCallback<ContentResponse> {
            override fun onSuccess(result: ContentResponse?) {
                storeSessionAndNotify(context, result?.profile, result?.profileFields) {
                    callback.onResult(result, null)
                }
            }

            override fun onError(error: ApiError?) {
                callback.onResult(null, error)
            }
        })
    }

    fun requestCode(email: EmailRequest, callback: Callback<ProfileRequest>) {
        client.requestCode(email, RequestCodeCallback(callback))
    }

    fun clearSession(callback: Callback<ProfileRequest>) {
        client.clearSession(ClearSessionCallback(callback))
    }

    fun resetPassword(email: String, password: String, code: String, callback: Callback<ProfileRequest>) {
        client.resetPassword(PasswordResetRequest(code, email, password), ResetPasswordCallback(callback))
    }

    /**
     * The profile is saved whenever context is non-null. Favorites are overwritten whenever the
     * profile carries subscriptions: an empty or all-false map leaves none.
     */
    private fun saveUserPreferences(context: Context?, profile: ProfileResponseData?, profileFields: List<ProfileField?>?) {
        // Without a context nothing is stored, not even the profile.
        if (context == null) return
        val preferences = UserPreferences.getInstance(context)
        preferences.saveProfile(profile, profileFields)
        // With no subscriptions map, the stored favorites stay as they were.
        val subscriptions = profile?.subscriptions ?: return
        val stationIds = mutableListOf<String>()
        for ((key, value) in subscriptions) {
            // Only values that read as true, ignoring case, count: {a: "true", b: "false", c:
            // "TRUE"} saves [a, c].
            if (value.toBoolean()) {
                stationIds.add(key)
            }
        }
        preferences.saveFavoriteStations(stationIds)
    }

    /**
     * A missing profile or userId counts as a lost session: logout runs and onDone is skipped, so
     * the caller's callback is not called. Otherwise the profile is saved first and the callback
     * runs after the save.
     */
    private fun storeSessionAndNotify(context: Context?, profile: ProfileResponseData?, profileFields: List<ProfileField?>?, onDone: () -> Unit) {
        if (profile?.userId == null) {
            ApiService.logout(context)
        } else {
            saveUserPreferences(context, profile, profileFields)
            onDone()
        }
    }

    /**
     * Uses the baseUrl argument for this request, not the stored base URL.
     */
    fun sendChatMessage(baseUrl: String, conversationId: String, message: String, agentId: String, callback: Callback<ChatResponse?>) {
        val request = ChatRequest(conversationId = conversationId, text = message, agentId = agentId)
        client.sendChatMessage(baseUrl, request, ChatCallback(callback))
    }

    /**
     * Points the account calls at url (called when the base-URL setting changes).
     */
    fun setBaseUrl(url: String) {
        client.setBaseUrl(url)
    }

    fun resolveUrl(url: String): String {
        return client.resolveUrl(url)
    }

    fun loadStationList(callback: Callback<List<RegistrationFieldInfo>>) {
        client.loadStationList(StationListCallback(callback))
    }

    fun verifyEmail(email: String, code: String, callback: Callback<ProfileRequest>) {
        client.verifyEmail(EmailCodeRequest(code = code, email = email), VerifyEmailCallback(callback))
    }

    fun sendEmailCode(email: String, callback: Callback<ProfileRequest>) {
        client.sendEmailCode(EmailRequest(email), SendEmailCodeCallback(callback))
    }

    fun confirmEmail(email: String, code: String, callback: Callback<ProfileRequest>) {
        client.confirmEmail(EmailCodeRequest(code = code, email = email), ConfirmEmailCallback(callback))
    }

    fun requestEmailCode(email: String, callback: Callback<ProfileRequest>) {
        client.requestEmailCode(EmailRequest(email), RequestEmailCodeCallback(callback))
    }

    fun fetchAccount(callback: Callback<ProfileWrapper>) {
        client.fetchAccount(FetchAccountCallback(callback))
    }

    fun register(register: RegistrationRequest, callback: Callback<ProfileRequest>) {
        client.register(register, RegisterCallback(callback))
    }

    /**
     * Successes here pass a null error and failures a null result; a failure with a null ApiError
     * gives (null, null).
     */
    interface Callback<T> {
        fun onResult(result: T?, error: ApiError?)
    }

    /**
     * Built once per instance from the auth/ URL of the base URL stored at that moment. Later
     * changes reach it only through setBaseUrl, which ApiManager calls when the setting changes.
     */
    private val client: AuthApi = AuthApi(
        context.cacheDir,
        ApiManager.authUrl(ApiManager.baseUrl(context)),
        SessionTokenStore(context),
        SessionCallbacks(context),
        SessionErrorHandler(context),
    )

    companion object {
        @Volatile
        private var instance: ApiService? = null

        @JvmStatic
        fun obtain(context: Context): ApiService {
            // Double-checked locking on the volatile field. Only the application context is kept,
            // so the singleton does not hold on to an activity.
            return instance ?: synchronized(this) {
                instance ?: ApiService(context.applicationContext).also { instance = it }
            }
        }

        @JvmStatic
        fun logout(context: Context?) {
            context ?: return
            // A null context does nothing at all, not even the AuthApi logout.
            obtain(context).logout(context, context.logoutCompletion())
        }
    }
}
