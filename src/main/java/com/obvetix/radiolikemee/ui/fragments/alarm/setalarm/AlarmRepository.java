/*
 * Fetches alarm content types with ApiRequests.loadContent and reduces both success and failure to
 * a list for the callback. The request parameters come from the extras the caller passes in.
 */
package com.obvetix.radiolikemee.ui.fragments.alarm.setalarm;

import android.content.Context;
import android.os.Bundle;

import com.obvetix.radiolikemee.api.ApiRequests;
import com.obvetix.radiolikemee.commons.DataLoader;
import com.obvetix.radiolikemee.model.AlarmType;
import com.obvetix.radiolikemee.parse.Logger;

import java.util.ArrayList;

/**
 * The backend's alarm content types (the legacy content request, with the postal code); an error
 * gives an empty list.
 */
class AlarmRepository implements DataLoader<AlarmType> {

    private final String requestTag;

    AlarmRepository(String requestTag) {
        this.requestTag = requestTag;
    }

    @Override
    public void load(final Callback<AlarmType> callback, Context context, Bundle extras) {
        // A response without data gives an empty list; otherwise getItems is passed on unchanged.
        ApiRequests.loadContent(context, extras,
                response -> callback.onAlarmsLoaded(response != null && response.getData() != null
                        ? response.getData().getItems() : new ArrayList<>()),
                error -> {
                    // On error the message is logged and an empty list is delivered, so the screen
                    // cannot tell a failure apart from having no types.
                    Logger.log("AlarmRepository", String.valueOf(error.getMessage()));
                    callback.onAlarmsLoaded(new ArrayList<>());
                }, requestTag);
    }
}
