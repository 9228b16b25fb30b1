/*
 * A ResultReceiver that forwards each result to a listener that can be swapped. onReceiveResult
 * runs on the given Handler's thread, and a result that arrives while no listener is set is
 * dropped.
 */
package com.obvetix.radiolikemee.ui.fragments.alarm.narrators;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Brings the narrator chosen on the narrators screen back to the screen that opened it.
 */
public class NarratorResultReceiver extends ResultReceiver {

    private NarratorListener listener;

    public NarratorResultReceiver(Handler handler) {
        super(handler);
    }

    public void setListener(NarratorListener listener) {
        this.listener = listener;
    }

    /**
     * After this call, any results that still arrive are discarded.
     */
    public void clearListener() {
        listener = null;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (listener != null) {
            listener.restoreNarrator(resultData);
        }
    }

    public interface NarratorListener {
        void restoreNarrator(Bundle resultData);
    }
}
