/*
 * Declares what the narrators presenter drives on its screen: a progress indicator and the loaded
 * list.
 */
package com.obvetix.radiolikemee.ui.fragments.alarm.narrators;

import com.obvetix.radiolikemee.model.Narrator;

import java.util.List;

interface NarratorsView {

    void showProgress();

    void hideProgress();

    void onNarratorsLoaded(List<Narrator> narrators);
}
