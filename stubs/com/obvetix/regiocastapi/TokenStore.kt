// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi

import java.io.IOException

/** Where AuthApi keeps the session's tokens. */
interface TokenStore {
    fun getAccessToken(): String?
    fun setAccessToken(s: String?)
    fun getRefreshToken(): String?
    fun setRefreshToken(s: String?)
    fun getWebViewSessionToken(): String?
    fun setWebViewSessionToken(s: String?)
    fun hasAccessToken(): Boolean
    fun clear()

    /** Called on a worker thread after a 401; true when a retry with the new token may work. */
    @Throws(IOException::class)
    fun refreshSession(): Boolean
}
