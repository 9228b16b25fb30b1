/*
 * Keeps the access, refresh and web-view session tokens that AuthApi reads and writes, in a
 * PreferenceStore serialized with RegiocastApi's Gson. On creation it pulls tokens from
 * AWSTokenMigrate when no access token is stored yet.
 */
package com.obvetix.radiolikemee.api

import android.content.Context
import com.obvetix.radiolikemee.amazon.AWSTokenMigrate
import com.obvetix.radiolikemee.preferences.PreferenceStore
import com.obvetix.regiocastapi.RegiocastApi
import com.obvetix.regiocastapi.TokenStore
import com.facebook.AccessToken
import java.io.IOException

class SessionTokenStore(context: Context) : TokenStore {
    private val appContext: Context = context.applicationContext
    private val store: PreferenceStore = PreferenceStore(
        context,
        "de.antennemv.extra.session",
        RegiocastApi.gson
    )

    init {
        // Migration runs only while no access token exists, so a stored session is never
        // overwritten.
        if (getAccessToken() == null) {
            // Try to migrate tokens if user upgraded the app from previous AWS version and is logged in
            AWSTokenMigrate.removeOldToken(context)?.let {
                setAccessToken(it.accessToken)
                setRefreshToken(it.refreshToken)
            }
        }
    }

    companion object {
        private const val ACCESS_TOKEN_KEY = "token"
        private const val REFRESH_TOKEN_KEY = "refresh_token"
        private const val SESSION_TOKEN_KEY = "web_view_session_token"
    }

    override fun getAccessToken(): String? = store.get(ACCESS_TOKEN_KEY, String::class.java)

    override fun setRefreshToken(s: String?) {
        store.put(REFRESH_TOKEN_KEY, s)
    }

    @Throws(IOException::class)
    override fun refreshSession(): Boolean {
        if (hasAccessToken()) {
            if (getRefreshToken() != null) {
                return ApiService.obtain(appContext).checkSession()
            }
            if (!AccessToken.isCurrentAccessTokenActive()) {
                return false
            }
            val token = AccessToken.getCurrentAccessToken()
            setAccessToken(token?.token)
        }
        return true
    }

    override fun setWebViewSessionToken(s: String?) {
        store.put(SESSION_TOKEN_KEY, s)
    }

    override fun getRefreshToken(): String? = store.get(REFRESH_TOKEN_KEY, String::class.java)

    override fun setAccessToken(s: String?) {
        store.put(ACCESS_TOKEN_KEY, s)
    }

    /**
     * Null and empty both count as no token.
     */
    override fun hasAccessToken(): Boolean = (store.get(ACCESS_TOKEN_KEY, String::class.java) ?: "").isNotEmpty()

    /**
     * Clears the whole store rather than single keys.
     */
    override fun clear() {
        store.clear()
    }

    override fun getWebViewSessionToken(): String? {
        return store.get(SESSION_TOKEN_KEY, String::class.java)
    }
}
