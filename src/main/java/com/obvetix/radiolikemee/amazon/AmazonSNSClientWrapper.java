/*
 * Registers this device for push messages through Amazon SNS. The client gets its credentials from
 * a Cognito identity pool in EU_CENTRAL_1. When AppSettings holds an AWS endpoint, both the
 * Cognito client and the SNS client are pointed at it. register() turns a push token into a
 * platform endpoint under the app ARN, then subscribes that endpoint to the topic ARN. Both ARNs
 * come from string resources. Failures are logged and never rethrown.
 */
package com.obvetix.radiolikemee.amazon;

import android.content.Context;
import android.text.TextUtils;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.sns.AmazonSNS;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.obvetix.radiolikemee.parse.Logger;
import com.obvetix.radiolikemee.preferences.AppSettings;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.antennemv.extra.R;

public class AmazonSNSClientWrapper {
    public static final String TAG = "AmazonSNSClientWrapper";

    private final AmazonSNS snsClient;

    public AmazonSNSClientWrapper (Context context) {
        // The credentials provider reads the endpoint setting on its own, so AppSettings is read
        // twice during construction.
        this.snsClient = new AmazonSNSClient(getCognitoCachingCredentialsProvider(context));
        // The region is set before any endpoint, so a configured endpoint replaces the regional
        // one.
        this.snsClient.setRegion(Region.getRegion(Regions.EU_CENTRAL_1));
        String endpoint = new AppSettings(context).getAwsEndpoint();
        if (!TextUtils.isEmpty(endpoint)) {
            this.snsClient.setEndpoint(endpoint);
        }
    }

    public static CognitoCachingCredentialsProvider getCognitoCachingCredentialsProvider(Context context){
        // AppSettings.awsEndpoint, when set, takes the place of the Cognito host.
        String endpoint = new AppSettings(context).getAwsEndpoint();
        if (!TextUtils.isEmpty(endpoint)) {
            AmazonCognitoIdentityClient identityClient = new AmazonCognitoIdentityClient(new AnonymousAWSCredentials());
            identityClient.setEndpoint(endpoint);
            // The provider gets the identity pool id, the identity client built on anonymous
            // credentials and pointed at the configured endpoint, and null in the other slots.
            return new CognitoCachingCredentialsProvider(context, null,
                    context.getResources().getString(R.string.identity_pool_id), null, null, identityClient, null);
        }
        // With no endpoint configured, the provider uses the identity pool and region directly.
        return new CognitoCachingCredentialsProvider(
                context,
                context.getResources().getString(R.string.identity_pool_id),
                Regions.EU_CENTRAL_1
        );
    }

    /**
     * Returns false when the context is null or when either ARN resource is an empty string. This
     * lets register() leave before it reads resources or makes any call.
     */
    private boolean isAmazonSNSAdded (Context context) {
        return !(context == null
                || context.getResources().getString(R.string.app_arn).isEmpty()
                || context.getResources().getString(R.string.topic_arn).isEmpty());
    }

    /**
     * The token is passed to the service unchanged. register() reports nothing back, so callers
     * cannot tell success from a logged failure.
     */
    public void register(Context context, String token) {
        if (!isAmazonSNSAdded(context)) {
            return;
        }
        String appArn = context.getResources().getString(R.string.app_arn);
        String topicArn = context.getResources().getString(R.string.topic_arn);

        Logger.log(TAG, "register");

        if (!TextUtils.isEmpty(appArn) && !TextUtils.isEmpty(topicArn)) {
            try {
                CreatePlatformEndpointRequest cpeReq = new CreatePlatformEndpointRequest();
                cpeReq.setToken(token);
                cpeReq.setPlatformApplicationArn(appArn);

                SubscribeRequest subscribeRequest = new SubscribeRequest();

                // The subscription needs the endpoint ARN returned here, so endpoint creation must
                // come before subscribe.
                CreatePlatformEndpointResult cpeRes = this.snsClient.createPlatformEndpoint(cpeReq);
                subscribeRequest.setEndpoint(cpeRes.getEndpointArn());
                subscribeRequest.setTopicArn(topicArn);
                // "application" is the SNS protocol for subscriptions that target mobile platform
                // endpoints.
                subscribeRequest.setProtocol("application");

                this.snsClient.subscribe(subscribeRequest);
                Logger.log(TAG, "register: subscribe");

                Logger.log(TAG, "register: " + cpeRes.toString());

            } catch (Exception e) {
                // Every exception, including service errors, is reduced to a log line and a
                // Crashlytics log entry. The method then returns normally.
                Logger.log(TAG, "register: " + e.getMessage());
                FirebaseCrashlytics.getInstance().log(e.toString());
            }
        }
    }
}
