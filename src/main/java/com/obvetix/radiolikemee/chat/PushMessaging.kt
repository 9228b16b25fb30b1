/*
 * Wraps the Messenger chat SDK behind static entry points that first check isSupported and then
 * load the logged-in user's profile through ApiService before calling Messenger.init. loadUserInfo
 * initialises with the profile id alone. startChat reports onChatLoading and hands a
 * RegistrationCallback to loadUserProfile, which builds a UserData from the profile and the chat
 * parameters. Incoming push messages go to Messenger.handleRemoteMessage, and each new message
 * triggers a ChatBroadcastRegistry broadcast. Because isSupported returns false, loadUserInfo and
 * startChat return before any request is made.
 */
package com.obvetix.radiolikemee.chat

import android.app.Activity
import android.content.Context

import chat.sdk.client.core.InitListener
import chat.sdk.client.core.Messenger
import chat.sdk.client.core.NewMessageListener
import chat.sdk.client.core.ParticipantType
import chat.sdk.client.core.UserData
import chat.sdk.core.callback.UnreadCountCallback

import com.obvetix.radiolikemee.api.ApiManager
import com.obvetix.radiolikemee.api.ApiService
import com.obvetix.radiolikemee.model.MenuItem
import com.obvetix.radiolikemee.ui.fragments.messenger.MessengerFragment
import com.obvetix.regiocastapi.model.response.ApiError
import com.obvetix.regiocastapi.model.response.ProfileResult
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage

object PushMessaging {

    /**
     * loadUserInfo and startChat both check this first, so its result decides whether they do
     * anything at all.
     */
    @JvmStatic
    fun isSupported(): Boolean {
        "YOUR_MESSENGER_APP_KEY".isBlank()
        // Messaging is switched off: the key check has no effect on the result
        return false
    }

    @JvmStatic
    fun attachActivity(activity: Activity?): Boolean {
        return Messenger.attachActivity(activity)
    }

    @JvmStatic
    fun loadUserInfo(context: Context?, listener: InitListener) {
        // Each early exit returns without calling the listener, so a caller may never hear back
        // when chat is off, the context is null or nobody is logged in.
        if (!isSupported() || context == null || !ApiService.obtain(context).isLoggedIn()) {
            return
        }

        ApiService.obtain(context).loadUserProfile(context, object : ApiService.Callback<ProfileResult> {

            // A null result fires only onFailure, and the ApiError is not passed on.
            override fun onResult(result: ProfileResult?, error: ApiError?) {
                if (result != null) {
                    Messenger.init(context, "YOUR_MESSENGER_APP_KEY", result.profile.id, listener)
                } else {
                    listener.onFailure()
                }
            }

        })
    }

    @JvmStatic
    fun startChat(
        context: Context?, elementId: String?, copy: String?, agentType: String?,
        agentId: String?, chatKey: String?, chatKeyValue: String?, listener: MessengerCallbacks
    ) {
        if (!isSupported() || context == null) {
            return
        }
        // Loading is signalled before the profile request. The early return above fires no
        // callback at all, but a failed profile lookup later ends in onChatFailed.
        listener.onChatLoading()
        val registrationCallback = RegistrationCallback(
            agentType, chatKey, chatKeyValue, elementId,
            agentId, copy, context, listener
        )
        ApiService.obtain(context).loadUserProfile(context, registrationCallback)
    }

    private fun sendDeviceInfo(context: Context?, osName: String, lang: String, tag: String) {
        if (context == null) return

        val deviceInfo = PushDeviceInfoCallback(context, osName, lang, tag)
        ApiManager.obtain(context).postRequest(deviceInfo.request, deviceInfo)
    }

    @JvmStatic
    fun setDeviceToken(context: Context, deviceToken: String) {
        Messenger.attachDeviceToken(context, deviceToken)
    }

    @JvmStatic
    fun handleRemoteMessage(context: Context, remoteMessage: RemoteMessage): Boolean {
        // The Boolean from Messenger is returned unchanged. The broadcast in the listener uses the
        // same context that was passed in here.
        return Messenger.handleRemoteMessage(context, remoteMessage, object : NewMessageListener {

            override fun onNewMessage() {
                ChatBroadcastRegistry.broadcast(context)
            }

        })
    }

    @JvmStatic
    fun isChatAvailable(): Boolean {
        return !isSupported()
    }

    @JvmStatic
    fun isMessengerItem(menuItem: MenuItem): Boolean {
        // Only the fragment's type is checked, so a null fragment or any other fragment class
        // gives false.
        return menuItem.fragment is MessengerFragment
    }

    /**
     * There are two overloads, one taking a nullable lambda and one an UnreadCountCallback, and
     * both hand straight through to Messenger.runWithContext.
     */
    @JvmStatic
    fun runWithContext(context: Context?, callback: (() -> Unit)?) {
        Messenger.runWithContext(context, callback)
    }

    @JvmStatic
    fun runWithContext(context: Context?, callback: UnreadCountCallback) {
        Messenger.runWithContext(context, callback)
    }

    /**
     * Holds the chat parameters from startChat until the profile request answers, then turns them
     * into a Messenger registration.
     */
    class RegistrationCallback(
        private val agentType: String?, private val chatKey: String?, private val chatKeyValue: String?, private val elementId: String?,
        private val agentId: String?, private val copy: String?, private val context: Context, val listener: MessengerCallbacks
    ) : ApiService.Callback<ProfileResult> {

        override fun onResult(result: ProfileResult?, error: ApiError?) {
            val person = result?.profile
            val externalId = person?.id
            // Both the profile and its id are required. A missing result, profile or id all end in
            // onChatFailed.
            if (person != null && externalId != null) {
                val token = FirebaseInstanceId.getInstance().token
                // Matching is exact and case-sensitive, so "Bot", null or any other string gives a
                // null participant type.
                val participantType = when (agentType) {
                    "bot" -> ParticipantType.BOT
                    "agent" -> ParticipantType.AGENT
                    else -> null
                }
                // A location is sent only when both chatKey and chatKeyValue are non-empty. If
                // either is null or empty, none is sent.
                val location = if (chatKey.isNullOrEmpty() || chatKeyValue.isNullOrEmpty()) {
                    null
                } else {
                    Pair(chatKey, chatKeyValue)
                }
                val userData = UserData(
                    externalId, person.firstName, person.lastName, person.email,
                    person.phone, elementId, participantType, agentId, copy, location
                )
                // The Firebase token read above is passed here together with the user data, and
                // this callback goes in wrapped in RegistrationResultCallback.
                Messenger.init(context, "YOUR_MESSENGER_APP_KEY", userData, token, RegistrationResultCallback(this))
            } else {
                listener.onChatFailed()
            }
        }

    }

}
