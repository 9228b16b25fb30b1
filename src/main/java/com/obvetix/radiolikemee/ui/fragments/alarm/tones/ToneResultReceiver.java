/*
 * Passes a result Bundle, delivered through the ResultReceiver mechanism on the given Handler, to
 * whichever ToneListener is currently attached. The receiving screen attaches itself with
 * setListener and detaches with clearListener, and a result that arrives while none is attached is
 * dropped.
 */
package com.obvetix.radiolikemee.ui.fragments.alarm.tones;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Brings the tone chosen on the tone screen back to the screen that opened it.
 */
public class ToneResultReceiver extends ResultReceiver {

    private ToneListener listener;

    public ToneResultReceiver(Handler handler) {
        super(handler);
    }

    public void setListener(ToneListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (listener != null) {
            listener.restoreTone(resultData);
        }
    }

    public interface ToneListener {
        void restoreTone(Bundle resultData);
    }
}
