/*
 * Tests AdPolicy's display-ad rules with configs parsed from JSON. Capping is checked by counting
 * BannerTracker impressions until shouldShowDisplayAd turns false, frequency by counting stream
 * starts until it turns true. DataStore.AppInitializer.initialize runs before each test.
 */
package com.obvetix.radiolikemee.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.obvetix.radiolikemee.ads.broadcast.AdsIntentParser;
import com.obvetix.radiolikemee.ads.broadcast.AdsReceiverRegistry;
import com.obvetix.radiolikemee.preferences.DataStore;
import com.obvetix.regiocastapi.RegiocastApi;
import com.obvetix.regiocastapi.model.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdPolicyTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshCounters() {
        DataStore.AppInitializer.initialize();
    }

    private static Config config(int capping, int frequency) {
        // Builds a Config through the app's Gson from JSON that holds only the two ad fields;
        // config(2, 1) parses {"displayAdCapping":2,"displayAdFrequency":1}.
        return RegiocastApi.gson.fromJson("{\"displayAdCapping\":" + capping + ",\"displayAdFrequency\":" + frequency + "}", Config.class);
    }

    @Test
    public void cappingTwoShowsTwoBannersAndNotTheThird() {
        // The config is stored by one instance and read by new ones, so the limit and the
        // impression count outlive the object.
        new AdPolicy(context).storeConfig(Collections.singletonList(config(2, 1)));
        Intent intent = new Intent(AdsReceiverRegistry.ACTION_BANNER)
                .putExtra(AdsIntentParser.EXTRA_TYPE, "banner_type_iris")
                .putExtra(AdsIntentParser.EXTRA_IMAGE_URL, "http://localhost/img/ad.png");
        BannerInfo banner = AdsIntentParser.parse(intent);
        // Capping 2: each round checks, then counts one impression, so after the second round the
        // limit is reached.
        for (int shown = 0; shown < 2; shown++) {
            assertTrue(new AdPolicy(context).shouldShowDisplayAd());
            BannerTracker.trackImpression(context, banner);
        }
        assertFalse(new AdPolicy(context).shouldShowDisplayAd());
    }

    @Test
    public void frequencyCountsStreamStarts() {
        AdPolicy policy = new AdPolicy(context);
        policy.storeConfig(Collections.singletonList(config(5, 2)));
        policy.countStreamStart();
        // Frequency 2: after one stream start no ad is due, after the second one is.
        assertFalse(policy.shouldShowDisplayAd());
        policy.countStreamStart();
        assertTrue(policy.shouldShowDisplayAd());
    }
}
