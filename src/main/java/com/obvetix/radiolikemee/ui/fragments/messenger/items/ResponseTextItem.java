package com.obvetix.radiolikemee.ui.fragments.messenger.items;

import com.obvetix.regiocastapi.model.profile.ProfileResponseData;

/** The station's reply to a message, with the date it came. */
public class ResponseTextItem extends MessengerItem {

    private final String text;

    public ResponseTextItem(String text, String date, ProfileResponseData profile) {
        super(profile, false);
        this.text = text;
        setDate(date);
    }

    public String getText() {
        return text;
    }
}
