package com.obvetix.radiolikemee.ui.fragments.messenger.items;

import com.obvetix.regiocastapi.model.profile.ProfileResponseData;

/** A text message; one of the user's own is being sent when made. */
public class TextItem extends MessengerItem {

    private final String text;

    public TextItem(boolean own, String text, ProfileResponseData profile) {
        super(profile, own);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
