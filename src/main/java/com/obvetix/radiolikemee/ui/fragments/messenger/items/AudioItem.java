/*
 * Holds the local path of a voice message and the sender's profile. The own flag goes to
 * MessengerItem as its loading state, so the user's own recordings start out as being sent.
 */
package com.obvetix.radiolikemee.ui.fragments.messenger.items;

import com.obvetix.regiocastapi.model.profile.ProfileResponseData;

/** A voice message (a local audio file). */
public class AudioItem extends MessengerItem {

    private final String audioPath;

    public AudioItem(String audioPath, boolean own, ProfileResponseData profile) {
        super(profile, own);
        this.audioPath = audioPath;
    }

    public String getAudioPath() {
        return audioPath;
    }
}
