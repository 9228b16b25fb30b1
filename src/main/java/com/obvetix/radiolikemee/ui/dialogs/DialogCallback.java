package com.obvetix.radiolikemee.ui.dialogs;

/**
 * Button callbacks of a dialog shown through {@link DialogHelper}.
 */
public interface DialogCallback {
    void onPositive();

    void onNegative();
}
