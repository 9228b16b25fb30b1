/*
 * Starts loading narrators in its constructor and hands them to the view once the loader calls
 * back. If onDestroy has cleared the view by then, the result is not shown.
 */
package com.obvetix.radiolikemee.ui.fragments.alarm.narrators;

import android.content.Context;
import android.os.Bundle;

import com.obvetix.radiolikemee.commons.DataLoader;
import com.obvetix.radiolikemee.model.Narrator;

import java.util.List;

/**
 * Loads the narrators as soon as it is made and shows them while the view is attached.
 */
class NarratorsPresenterImpl implements NarratorsPresenter, DataLoader.Callback<Narrator> {

    private NarratorsView view;

    NarratorsPresenterImpl(NarratorsView view, DataLoader<Narrator> repository, Context context, Bundle extras) {
        this.view = view;
        // Progress is shown before load, so it is already up even if the loader answers
        // synchronously.
        view.showProgress();
        repository.load(this, context, extras);
    }

    @Override
    public void onAlarmsLoaded(List<Narrator> narrators) {
        // After onDestroy the result is dropped and the progress indicator is left as it was.
        if (view != null) {
            view.onNarratorsLoaded(narrators);
            view.hideProgress();
        }
    }

    @Override
    public void onDestroy() {
        view = null;
    }
}
