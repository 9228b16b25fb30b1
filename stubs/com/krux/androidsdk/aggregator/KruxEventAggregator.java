// Stand-in for the Krux (Salesforce DMP) SDK, which isn't served: keeps the configuration, the
// consent set through consentSetRequest and the page views tracked after initialize(); nothing is
// sent anywhere.
package com.krux.androidsdk.aggregator;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class KruxEventAggregator {
    private static String configId;
    private static Bundle consent;
    private static final List<String> pageViews = new ArrayList<>();

    private KruxEventAggregator() {
    }

    public static synchronized void initialize(Context context, String configurationId, KruxSegments segmentsCallback,
                                               boolean debug, KruxConsentCallback consentCallback) {
        configId = configurationId;
        segmentsCallback.getSegments("");
    }

    public static synchronized void consentSetRequest(Bundle consentData) {
        consent = consentData;
    }

    public static synchronized void trackPageView(String page, Bundle pageAttributes, Bundle userAttributes) {
        if (configId != null) pageViews.add(page);
    }

    /** The pages tracked so far (what the real SDK would have sent). */
    public static synchronized List<String> getTrackedPageViews() {
        return new ArrayList<>(pageViews);
    }
}
