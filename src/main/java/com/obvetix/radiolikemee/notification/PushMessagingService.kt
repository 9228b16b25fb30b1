package com.obvetix.radiolikemee.notification

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.obvetix.radiolikemee.amazon.AmazonSNSClientWrapper
import com.obvetix.radiolikemee.chat.PushMessaging

/**
 * Receives push messages and new device tokens. A chat push goes to the chat; any other message's
 * "deeplink" (with its "id") goes to NotificationsHandler. A new token is handed to the chat and
 * registered with the push endpoint.
 */
class PushMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        if (PushMessaging.handleRemoteMessage(this, message)) {
            return
        }
        NotificationsHandler(this).handleDeeplink(message.data["id"] ?: message.messageId, message.data["deeplink"])
    }

    override fun onNewToken(token: String) {
        PushMessaging.setDeviceToken(this, token)
        AmazonSNSClientWrapper(this).register(this, token)
    }
}
