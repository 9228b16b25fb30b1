/*
 * Declares onDestroy, which the implementation uses to let go of its view.
 */
package com.obvetix.radiolikemee.ui.fragments.alarm.narrators;

interface NarratorsPresenter {

    void onDestroy();
}
