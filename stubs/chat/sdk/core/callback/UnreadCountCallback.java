// Plain stand-in for the third-party chat SDK (chat.sdk.*), which can't be had: the unread-count callback.
package chat.sdk.core.callback;

public interface UnreadCountCallback {
    void onCountReceived(int count);

    void onFailure();
}
