// Stand-in for the radio SDK's playlist websocket (radio.sdk.core.PlaylistSocket), which can't be had: written from
// its caller (EPGMetadataUpdater). It opens no socket: the only address the code names is a placeholder host, and
// the backend replacement serves no playlist socket.
package radio.sdk.core

class PlaylistSocket(url: String, onMessage: (String) -> Unit) {

    /** Subscribes to the playlist of one flow; false when the ids are blank. */
    fun connect(mediaId: String?, flowId: String, epgId: String): Boolean = flowId.isNotBlank() && epgId.isNotBlank()

    fun disconnect() {
    }
}
