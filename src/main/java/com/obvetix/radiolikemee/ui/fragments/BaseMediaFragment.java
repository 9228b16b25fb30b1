package com.obvetix.radiolikemee.ui.fragments;

/**
 * Base of the screens that list and play media items through the shared player.
 */
public abstract class BaseMediaFragment extends BaseMainFragment {

    /** The screen's name, also the tag of the dialogs it shows. */
    public String screenName() {
        return getClass().getSimpleName();
    }
}
