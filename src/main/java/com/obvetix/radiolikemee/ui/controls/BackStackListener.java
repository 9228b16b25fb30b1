package com.obvetix.radiolikemee.ui.controls;

import android.view.View;

/**
 * Implemented by the activity that hosts the sticky player; fragments reach it through their
 * context.
 */
public interface BackStackListener {
    /** Back was pressed while the content fragment is on screen. */
    void handleBackPress();

    /** The container of the sticky playback controls, or null without one. */
    View getControlsContainer();
}
