/*
 * Checks that tokens handed to PushMessagingService.onNewToken reach a local AwsServer as exactly
 * one platform endpoint and one subscription. setUp installs the in-memory AndroidKeyStore
 * provider first, starts AwsServer with port 0 and writes its endpoint into AppSettings, so the
 * service's registration calls go there. tearDown stops the server after each test.
 */
package com.obvetix.radiolikemee.push;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.obvetix.backend.AwsServer;
import com.obvetix.radiolikemee.notification.PushMessagingService;
import com.obvetix.radiolikemee.preferences.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    private AwsServer aws;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Must come before any code that opens the "AndroidKeyStore" key store.
        FakeAndroidKeyStore.install();
        aws = AwsServer.start(0);
        new AppSettings(context).setAwsEndpoint(aws.getEndpoint());
    }

    @After
    public void tearDown() {
        aws.stop();
    }

    @Test
    public void tokenIsRegisteredOnceAsEndpointAndSubscription() {
        // The push service hands each new token on; the same token twice gives one endpoint.
        PushMessagingService service = Robolectric.buildService(PushMessagingService.class).create().get();
        service.onNewToken("token-1");
        service.onNewToken("token-1");

        assertEquals(1, aws.endpoints().size());
        Map<String, String> endpoint = aws.endpoints().get(0);
        assertEquals("token-1", endpoint.get("token"));
        // The endpoint's application must equal the ARN in the app's app_arn string resource.
        assertEquals(context.getString(de.antennemv.extra.R.string.app_arn), endpoint.get("application"));
        assertEquals(1, aws.subscriptions().size());
        // The subscription must point at the ARN of the endpoint just created and use the
        // "application" protocol.
        assertEquals(endpoint.get("arn"), aws.subscriptions().get(0).get("endpoint"));
        assertEquals("application", aws.subscriptions().get(0).get("protocol"));
    }
}
