/*
 * Adapts the account API's callbacks to ApiService. ResultCallback folds the success and error
 * methods into one onResult call in which one side is null, and each named subclass only fixes the
 * result type for one account call. SessionCallbacks logs the user out through ApiService once the
 * session expires. SessionErrorHandler only writes a warning to the log.
 */
package com.obvetix.radiolikemee.api

import android.content.Context
import android.util.Log
import com.obvetix.regiocastapi.ApiCallback
import com.obvetix.regiocastapi.AuthApi
import com.obvetix.regiocastapi.model.auth.ApiError
import com.obvetix.regiocastapi.model.auth.ProfileRequest
import com.obvetix.regiocastapi.model.auth.ProfileWrapper
import com.obvetix.regiocastapi.model.auth.RegistrationFieldInfo
import com.obvetix.regiocastapi.model.chat.ChatResponse

/**
 * Hands an AuthApi answer to an ApiService.Callback: (result, null) on success, (null, error) on
 * failure.
 */
open class ResultCallback<T>(private val callback: ApiService.Callback<T>) : ApiCallback<T> {
    /**
     * On success the error slot is always null, even when the result itself is null.
     */
    override fun onSuccess(result: T?) {
        callback.onResult(result, null)
    }

    /**
     * On failure the result slot is always null and the ApiError is passed on unchanged.
     */
    override fun onError(error: ApiError?) {
        callback.onResult(null, error)
    }
}

/**
 * These classes add nothing to ResultCallback but the result type, so each delivers exactly as
 * ResultCallback does.
 */
class RequestCodeCallback(callback: ApiService.Callback<ProfileRequest>) : ResultCallback<ProfileRequest>(callback)
class ClearSessionCallback(callback: ApiService.Callback<ProfileRequest>) : ResultCallback<ProfileRequest>(callback)
class ResetPasswordCallback(callback: ApiService.Callback<ProfileRequest>) : ResultCallback<ProfileRequest>(callback)
class ChatCallback(callback: ApiService.Callback<ChatResponse?>) : ResultCallback<ChatResponse?>(callback)
class StationListCallback(callback: ApiService.Callback<List<RegistrationFieldInfo>>) : ResultCallback<List<RegistrationFieldInfo>>(callback)
class VerifyEmailCallback(callback: ApiService.Callback<ProfileRequest>) : ResultCallback<ProfileRequest>(callback)
class SendEmailCodeCallback(callback: ApiService.Callback<ProfileRequest>) : ResultCallback<ProfileRequest>(callback)
class ConfirmEmailCallback(callback: ApiService.Callback<ProfileRequest>) : ResultCallback<ProfileRequest>(callback)
class RequestEmailCodeCallback(callback: ApiService.Callback<ProfileRequest>) : ResultCallback<ProfileRequest>(callback)
class FetchAccountCallback(callback: ApiService.Callback<ProfileWrapper>) : ResultCallback<ProfileWrapper>(callback)
class RegisterCallback(callback: ApiService.Callback<ProfileRequest>) : ResultCallback<ProfileRequest>(callback)

/**
 * A session that can no longer be refreshed is ended everywhere in the app.
 */
class SessionCallbacks(private val context: Context) : AuthApi.SessionCallbacks {
    /**
     * Runs the app's full logout with the context given at construction.
     */
    override fun onSessionExpired() {
        ApiService.logout(context)
    }
}

/**
 * Logs every failed account call.
 */
class SessionErrorHandler(private val context: Context) : AuthApi.ErrorHandler {
    override fun onError(error: ApiError) {
        // The warning holds only the error's code and message; nothing else happens to the error
        // here.
        Log.w("ApiService", "account call failed: ${error.code} ${error.message}")
    }
}

/**
 * Nothing more runs after a logout.
 */
fun Context.logoutCompletion(): (() -> Unit)? = null
