/*
 * Loads narrators through ApiRequests.loadContent. Both success and failure are turned into a list
 * for the callback, so the caller only ever sees a list, possibly an empty one.
 */
package com.obvetix.radiolikemee.ui.fragments.alarm.narrators;

import android.content.Context;
import android.os.Bundle;

import com.obvetix.radiolikemee.api.ApiRequests;
import com.obvetix.radiolikemee.commons.DataLoader;
import com.obvetix.radiolikemee.model.Narrator;
import com.obvetix.radiolikemee.parse.Logger;

import java.util.ArrayList;

/**
 * The backend's narrator list (the legacy content request); an error gives an empty list.
 */
class NarratorsRepository implements DataLoader<Narrator> {

    private final String requestTag;

    NarratorsRepository(String requestTag) {
        this.requestTag = requestTag;
    }

    @Override
    public void load(final Callback<Narrator> callback, Context context, Bundle extras) {
        // A null response or null data gives an empty list; otherwise getNarrators is passed on
        // exactly as it returns.
        ApiRequests.loadContent(context, extras,
                response -> callback.onAlarmsLoaded(response != null && response.getData() != null
                        ? response.getData().getNarrators() : new ArrayList<>()),
                error -> {
                    // String.valueOf turns a null message into the text "null" before logging. The
                    // callback then receives an empty list.
                    Logger.log("NarratorsRepository", String.valueOf(error.getMessage()));
                    callback.onAlarmsLoaded(new ArrayList<>());
                }, requestTag);
    }
}
