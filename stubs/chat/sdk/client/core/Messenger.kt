// Plain stand-in for the third-party chat SDK (chat.sdk.*), which can't be had: the members the app calls.
// No chat service is reachable, so the SDK never gets a session: init reports a failure, no push message
// is a chat message, the unread count is 0, and a callback run "with the context" runs at once.
package chat.sdk.client.core

import android.app.Activity
import android.content.Context
import chat.sdk.core.callback.UnreadCountCallback
import com.google.firebase.messaging.RemoteMessage

object Messenger {

    /** True if the activity is the SDK's own chat screen; the stand-in has none. */
    fun attachActivity(activity: Activity?): Boolean = false

    fun init(context: Context, appKey: String, userId: String?, listener: InitListener) {
        listener.onFailure()
    }

    fun init(context: Context, appKey: String, userData: UserData, fcmToken: String?, callback: ResultCallback) {
        callback.onFailure()
    }

    fun attachDeviceToken(context: Context, token: String) {
    }

    /** Chat pushes are the SDK's own; without a session none is, so the app handles every message. */
    fun handleRemoteMessage(context: Context, message: RemoteMessage, listener: NewMessageListener): Boolean = false

    fun runWithContext(context: Context?, callback: (() -> Unit)?) {
        callback?.invoke()
    }

    fun runWithContext(context: Context?, callback: UnreadCountCallback) {
        callback.onCountReceived(0)
    }
}

interface InitListener {
    fun onFailure()
}

interface NewMessageListener {
    fun onNewMessage()
}

/** The result of init with UserData. */
interface ResultCallback {
    fun onSuccess()
    fun onFailure()
}

enum class ParticipantType { BOT, AGENT }

class UserData(
    externalId: String, firstName: String?, lastName: String?, email: String?, phone: String?, lastName2: String?,
    participantType: ParticipantType?, scenario: String?, senderName: String?, location: Pair<String, String>?
)
