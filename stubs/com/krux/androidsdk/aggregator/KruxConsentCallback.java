// Stand-in for the Krux SDK's consent callback (see KruxEventAggregator.java).
package com.krux.androidsdk.aggregator;

public interface KruxConsentCallback {
    void handleConsentGetResponse(String response);

    void handleConsentGetError(String error);

    void handleConsentSetResponse(String response);

    void handleConsentSetError(String error);
}
