/*
 * Receives Krux's answers to consent get and set requests and writes each answer or error to the
 * app log under one tag, with a prefix naming the request it belongs to.
 */
package com.obvetix.radiolikemee.commons.analytics;

import com.krux.androidsdk.aggregator.KruxConsentCallback;
import com.obvetix.radiolikemee.parse.Logger;

/**
 * Logs Krux's answers to the consent requests.
 */
class ConsentCallback implements KruxConsentCallback {
    /**
     * One shared tag, so all four outcomes can be filtered together in the log.
     */
    private static final String TAG = "KruxConsent";

    @Override
    public void handleConsentGetResponse(String response) {
        Logger.log(TAG, "get: " + response);
    }

    @Override
    public void handleConsentGetError(String error) {
        Logger.log(TAG, "get error: " + error);
    }

    @Override
    public void handleConsentSetResponse(String response) {
        Logger.log(TAG, "set: " + response);
    }

    @Override
    public void handleConsentSetError(String error) {
        Logger.log(TAG, "set error: " + error);
    }
}
