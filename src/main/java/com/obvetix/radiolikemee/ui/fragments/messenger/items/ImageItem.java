/*
 * Holds a local image path and its caption with the sender's profile. As with the other items, own
 * is passed to MessengerItem as the loading flag, so the user's own images start in the sending
 * state.
 */
package com.obvetix.radiolikemee.ui.fragments.messenger.items;

import com.obvetix.regiocastapi.model.profile.ProfileResponseData;

/** An image (a local file) with its text. */
public class ImageItem extends MessengerItem {

    private final String imagePath;
    private final String text;

    public ImageItem(String imagePath, String text, boolean own, ProfileResponseData profile) {
        super(profile, own);
        this.imagePath = imagePath;
        this.text = text;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getText() {
        return text;
    }
}
