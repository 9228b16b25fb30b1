package com.obvetix.radiolikemee.ui.fragments.messenger;

import com.obvetix.radiolikemee.ui.fragments.messenger.items.MessengerItem;

/**
 * What MessengerPresenter asks of the chat screen. The add methods return the new row's position.
 */
public interface MessengerListener {

    int addTextItem(boolean own, String text);

    int addImageItem(String path, String text);

    int addAudioItem(String path);

    /** The item at position, marked as being sent again. */
    MessengerItem getItem(int position);

    void removeItem(int position);

    void onSendFailed(String message, int position);

    void onSendSucceeded(String message, int position);

    void onImageSelected(String path);

    void showImageFullscreen(int position);
}
