// Stand-in for the radio SDK's playlist websocket (radio.sdk.core.PlaylistSocket), which can't be had: written from
// its caller (EPGMetadataUpdater). It keeps the subscription (media, flow, EPG id) but opens no socket: the only
// address the code names is a placeholder host, and the backend replacement serves no playlist socket.
package radio.sdk.core

class PlaylistSocket(private val url: String, private val onMessage: (String) -> Unit) {

    private var subscription: Triple<String?, String, String>? = null

    /** Subscribes to the playlist of one flow; false when the ids are blank. */
    fun connect(mediaId: String?, flowId: String, epgId: String): Boolean {
        if (flowId.isBlank() || epgId.isBlank()) return false
        subscription = Triple(mediaId, flowId, epgId)
        return true
    }

    fun disconnect() {
        subscription = null
    }

    /** Hands a received text message to the listener while subscribed. */
    fun receive(text: String) {
        if (subscription != null) onMessage(text)
    }
}
