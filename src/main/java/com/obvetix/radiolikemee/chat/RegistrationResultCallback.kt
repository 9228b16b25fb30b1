package com.obvetix.radiolikemee.chat

import chat.sdk.client.core.ResultCallback

/**
 * The chat's registration result, handed to the listener of the registration that asked for it.
 */
class RegistrationResultCallback(private val registration: PushMessaging.RegistrationCallback) : ResultCallback {

    override fun onSuccess() {
        registration.listener.onChatOpened()
    }

    override fun onFailure() {
        registration.listener.onChatFailed()
    }
}
