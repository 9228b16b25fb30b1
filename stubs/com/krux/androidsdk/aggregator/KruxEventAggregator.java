// Stand-in for the Krux (Salesforce DMP) SDK, which isn't served: initialize() hands the segments
// callback no segments; nothing is kept or sent anywhere.
package com.krux.androidsdk.aggregator;

import android.content.Context;
import android.os.Bundle;

public final class KruxEventAggregator {

    private KruxEventAggregator() {
    }

    public static synchronized void initialize(Context context, String configurationId, KruxSegments segmentsCallback,
                                               boolean debug, KruxConsentCallback consentCallback) {
        segmentsCallback.getSegments("");
    }

    public static synchronized void consentSetRequest(Bundle consentData) {
    }

    public static synchronized void trackPageView(String page, Bundle pageAttributes, Bundle userAttributes) {
    }
}
