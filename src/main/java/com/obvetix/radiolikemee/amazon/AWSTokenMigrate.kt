package com.obvetix.radiolikemee.amazon

import android.content.Context
import android.os.Build
import com.facebook.AccessToken
import de.antennemv.extra.R

/**
 * A helper class used to migrate old tokens left in the legacy Amazon Cognito identity provider cache.
 */
object AWSTokenMigrate {

    const val TAG = "AWSTokenMigrate"

    private const val ACCESS_TOKEN_KEY      = ".idToken"
    private const val REFRESH_TOKEN_KEY     = ".refreshToken"
    private const val USER_ID_KEY           = ".LastAuthUser"
    private const val DEVICE_KEY            = "DeviceKey"
    private const val AWS_COGNITO_CACHE     = "CognitoIdentityProviderCache"
    private const val AWS_COGNITO_DEVICE_CACHE = "CognitoIdentityProviderDeviceCache"

    /**
     * Removes old token stored by the legacy Amazon Cognito cache
     *
     * @param context application context required to get resources and access shared preferences
     * @return AWSToken created from old token if migrate succeded, else the one from the Facebook token, else null
     */
    fun removeOldToken(context: Context): AWSToken? {
        val sp = context.getSharedPreferences(AWS_COGNITO_CACHE, Context.MODE_PRIVATE)
        val allPreferences = sp.all
        //Return from facebook if old preferences are empty
        if (allPreferences.isEmpty()) {
            return checkForFacebookToken()
        }
        var idToken: String? = null
        var refreshToken: String? = null
        var userId: String? = null
        // Keys are matched by suffix only; if several keys share a suffix, the last one iterated
        // wins.
        allPreferences.entries.forEach {
            if (it.key.endsWith(ACCESS_TOKEN_KEY)) {
                idToken = it.value as? String
            } else if (it.key.endsWith(REFRESH_TOKEN_KEY)) {
                refreshToken = it.value as? String
            } else if (it.key.endsWith(USER_ID_KEY)) {
                userId = it.value as? String
            }
        }

        //Some tokens can't be found so fall back to the Facebook token
        if (idToken.isNullOrBlank() || refreshToken.isNullOrBlank() || userId.isNullOrBlank()) {
            return checkForFacebookToken()
        }

        //Now that we gather old data we no longer need old cache
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.deleteSharedPreferences(AWS_COGNITO_CACHE)
        } else {
            sp.edit().clear().apply()
        }

        // For example "CognitoIdentityProviderDeviceCache.<poolId>.<userId>", using the pool id
        // resource and the user id read above.
        val deviceCacheKey = "$AWS_COGNITO_DEVICE_CACHE.${context.resources.getString(R.string.user_pool_id)}.$userId"
        val spDevice = context.getSharedPreferences(deviceCacheKey, Context.MODE_PRIVATE)
        val deviceKey = spDevice.getString(DEVICE_KEY, null)
        // The main cache is already deleted here, so this fallback drops the legacy tokens for
        // good.
        if (deviceKey.isNullOrBlank()) {
            return checkForFacebookToken()
        }

        //If tokens are successfully retrieved we no longer need this either
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.deleteSharedPreferences(deviceCacheKey)
        } else {
            spDevice.edit().clear().apply()
        }

        // Packs refresh token and device key with "///" separators, e.g.
        // "legacy///<refresh>///dk:<device>".
        val authorization = "legacy///$refreshToken///dk:$deviceKey"
        return AWSToken(idToken, authorization)
    }

    /**
     * Creates an AWSToken from the active Facebook access token
     *
     * @return AWSToken created from the token found for the Facebook account else null
     */
    private fun checkForFacebookToken(): AWSToken? {
        val facebookAccessToken = AccessToken.getCurrentAccessToken()
        // The Facebook result carries token as its id token and never an authorization.
        return if (AccessToken.isCurrentAccessTokenActive() && facebookAccessToken?.token != null)
            AWSToken(facebookAccessToken.token, null)
        else null
    }
}
