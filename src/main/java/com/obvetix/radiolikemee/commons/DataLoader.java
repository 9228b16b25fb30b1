package com.obvetix.radiolikemee.commons;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

/** Loads a list of items and hands it to a callback. */
public interface DataLoader<T> {

    void load(Callback<T> callback, Context context, Bundle extras);

    interface Callback<T> {
        void onAlarmsLoaded(List<T> items);
    }
}
