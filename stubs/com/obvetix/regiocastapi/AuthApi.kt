// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
// Its REST paths are listed at the top of RegiocastApi.kt.
package com.obvetix.regiocastapi

import com.google.gson.reflect.TypeToken
import com.obvetix.regiocastapi.model.auth.ApiError
import com.obvetix.regiocastapi.model.auth.ContentRequest
import com.obvetix.regiocastapi.model.auth.ContentResponse
import com.obvetix.regiocastapi.model.auth.EmailCodeRequest
import com.obvetix.regiocastapi.model.auth.EmailRequest
import com.obvetix.regiocastapi.model.auth.LoginRequest
import com.obvetix.regiocastapi.model.auth.LoginResponse
import com.obvetix.regiocastapi.model.auth.PasswordResetRequest
import com.obvetix.regiocastapi.model.auth.ProfileRequest
import com.obvetix.regiocastapi.model.auth.ProfileResult
import com.obvetix.regiocastapi.model.auth.ProfileWrapper
import com.obvetix.regiocastapi.model.auth.RegistrationFieldInfo
import com.obvetix.regiocastapi.model.auth.RegistrationRequest
import com.obvetix.regiocastapi.model.chat.ChatRequest
import com.obvetix.regiocastapi.model.chat.ChatResponse
import java.io.File
import java.io.IOException
import java.lang.reflect.Type

/**
 * Client of the station's account backend. Tokens from a login or refresh go to the TokenStore;
 * calls marked "token" send the access token and, on 401, refresh it once through
 * TokenStore.refreshSession. If that fails, SessionCallbacks.onSessionExpired is called. Every
 * failed call is also shown to the ErrorHandler before its callback.
 */
class AuthApi(
    cacheDir: File,
    private val baseUrl: String,
    private val tokenStore: TokenStore,
    private val sessionCallbacks: SessionCallbacks,
    private val errorHandler: ErrorHandler,
) {
    interface SessionCallbacks {
        fun onSessionExpired()
    }

    interface ErrorHandler {
        fun onError(error: ApiError)
    }

    private var currentBaseUrl = baseUrl

    fun setBaseUrl(url: String?) {
        currentBaseUrl = url ?: baseUrl
    }

    fun isLoggedIn(): Boolean = tokenStore.hasAccessToken()

    /** Refreshes the tokens now (blocking); false when there is no refresh token or it is refused. */
    @Throws(IOException::class)
    fun checkSession(): Boolean {
        val refreshToken = tokenStore.getRefreshToken() ?: return false
        val reply = Http.execute("POST", Http.resolve(currentBaseUrl, "refresh"), mapOf("refreshToken" to refreshToken), headers(false))
        if (reply.ok) storeTokens(RegiocastApi.gson.fromJson(reply.body, LoginResponse::class.java))
        return reply.ok
    }

    fun logout() {
        tokenStore.clear()
    }

    fun loginWithFacebook(token: String, callback: ApiCallback<LoginResponse>) =
        login("facebook", mapOf("token" to token), callback)

    fun login(request: LoginRequest, callback: ApiCallback<LoginResponse>) = login("login", request, callback)

    fun refreshLogin(callback: ApiCallback<LoginResponse>) =
        login("refresh", mapOf("refreshToken" to tokenStore.getRefreshToken()), callback)

    fun loadUserProfile(callback: ApiCallback<ProfileResult>) =
        call("GET", "profile", null, true, ProfileResult::class.java, callback)

    fun updateUserPreferences(request: ContentRequest, callback: ApiCallback<ContentResponse>) =
        call("PUT", "profile", request, true, ContentResponse::class.java, callback)

    fun fetchAccount(callback: ApiCallback<ProfileWrapper>) =
        call("GET", "account", null, true, ProfileWrapper::class.java, callback)

    fun register(request: RegistrationRequest, callback: ApiCallback<ProfileRequest>) =
        call("POST", "register", request, false, ProfileRequest::class.java, callback)

    fun loadStationList(callback: ApiCallback<List<RegistrationFieldInfo>>) =
        call("GET", "registration-fields", null, false, object : TypeToken<List<RegistrationFieldInfo>>() {}.type, callback)

    fun sendEmailCode(request: EmailRequest, callback: ApiCallback<ProfileRequest>) =
        call("POST", "email/verify/code", request, false, ProfileRequest::class.java, callback)

    fun verifyEmail(request: EmailCodeRequest, callback: ApiCallback<ProfileRequest>) =
        call("POST", "email/verify", request, false, ProfileRequest::class.java, callback)

    fun requestCode(request: EmailRequest, callback: ApiCallback<ProfileRequest>) =
        call("POST", "email/change", request, true, ProfileRequest::class.java, callback)

    fun confirmEmail(request: EmailCodeRequest, callback: ApiCallback<ProfileRequest>) =
        call("POST", "email/change/confirm", request, true, ProfileRequest::class.java, callback)

    fun requestEmailCode(request: EmailRequest, callback: ApiCallback<ProfileRequest>) =
        call("POST", "password/code", request, false, ProfileRequest::class.java, callback)

    fun resetPassword(request: PasswordResetRequest, callback: ApiCallback<ProfileRequest>) =
        call("POST", "password/reset", request, false, ProfileRequest::class.java, callback)

    fun clearSession(callback: ApiCallback<ProfileRequest>) =
        call("POST", "clear", null, true, ProfileRequest::class.java, callback)

    fun sendChatMessage(baseUrl: String, request: ChatRequest, callback: ApiCallback<ChatResponse?>) =
        call("POST", Http.resolve(Http.resolve(currentBaseUrl, baseUrl), "chat"), request, true, ChatResponse::class.java, callback)

    /** Adds the web-view session token to url while there is one. */
    fun resolveUrl(url: String): String {
        val token = tokenStore.getWebViewSessionToken() ?: return url
        return url + (if (url.contains('?')) "&" else "?") + "session=" + java.net.URLEncoder.encode(token, "UTF-8")
    }

    private fun login(path: String, body: Any, callback: ApiCallback<LoginResponse>) =
        call("POST", path, body, false, LoginResponse::class.java, object : ApiCallback<LoginResponse> {
            override fun onSuccess(result: LoginResponse?) {
                storeTokens(result)
                callback.onSuccess(result)
            }

            override fun onError(error: ApiError?) {
                callback.onError(error)
            }
        })

    private fun storeTokens(response: LoginResponse?) {
        if (response?.accessToken == null) return
        tokenStore.setAccessToken(response.accessToken)
        response.refreshToken?.let { tokenStore.setRefreshToken(it) }
        response.sessionToken?.let { tokenStore.setWebViewSessionToken(it) }
    }

    private fun headers(withToken: Boolean): Map<String, String> {
        val token = tokenStore.getAccessToken()
        return if (withToken && token != null) mapOf("Authorization" to "Bearer $token") else emptyMap()
    }

    private class Answer<T>(val result: T?, val error: ApiError?, val expired: Boolean = false)

    private fun <T> call(method: String, path: String, body: Any?, withToken: Boolean, type: Type, callback: ApiCallback<T>) {
        val url = Http.resolve(currentBaseUrl, path)
        Http.background({
            try {
                var reply = Http.execute(method, url, body, headers(withToken))
                var expired = false
                if (reply.status == 401 && withToken && tokenStore.hasAccessToken()) {
                    if (tokenStore.refreshSession()) {
                        reply = Http.execute(method, url, body, headers(withToken))
                    } else {
                        expired = true
                    }
                }
                if (reply.ok) {
                    val result: T? = RegiocastApi.gson.fromJson(reply.body, type)
                    if (result != null) Answer(result, null) else Answer<T>(null, ApiError(reply.status, "empty answer from $url"))
                } else {
                    Answer<T>(null, ApiError(reply.errorCode(), reply.errorMessage()), expired)
                }
            } catch (e: IOException) {
                Answer<T>(null, ApiError(0, e.toString()))
            } catch (e: RuntimeException) { // unreadable answer
                Answer<T>(null, ApiError(0, e.toString()))
            }
        }) { answer ->
            if (answer.error == null) {
                callback.onSuccess(answer.result)
            } else {
                if (answer.expired) sessionCallbacks.onSessionExpired()
                errorHandler.onError(answer.error)
                callback.onError(answer.error)
            }
        }
    }
}
