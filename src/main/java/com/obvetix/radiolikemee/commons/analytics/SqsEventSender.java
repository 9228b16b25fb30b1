/*
 * Sends analytics events to an Amazon SQS queue. sendToQueue checks that SQS tracking is enabled,
 * fetches the advertising id, combines it with the user id into an SqsEvent, and starts
 * SendMessageTask to post the message body off the main thread. queueEvent is the same call with
 * an empty detail. The queue URL is read from resources into a static field that the task reads at
 * send time.
 */
package com.obvetix.radiolikemee.commons.analytics;

import android.content.Context;
import android.os.AsyncTask;

import com.amazonaws.AmazonClientException;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sqs.AmazonSQS;
import com.amazonaws.services.sqs.AmazonSQSClient;
import com.amazonaws.services.sqs.model.SendMessageRequest;
import com.obvetix.radiolikemee.amazon.AmazonSNSClientWrapper;
import com.obvetix.radiolikemee.commons.UserPreferences;
import com.obvetix.radiolikemee.logging.EventLogger;
import com.obvetix.radiolikemee.parse.Logger;

import de.antennemv.extra.R;

class SqsEventSender
{
    private static final String TAG = "SqsEventSender";

    /**
     * Shared by all calls and reassigned on each sendToQueue, so a running task sends to the URL
     * set most recently.
     */
    private static String queueUrl;

    static void queueEvent(Context context, String eventType, String eventValue) {
        sendToQueue(context, eventType, eventValue, "");
    }

    static void sendToQueue(Context context, String eventType, String eventValue, String eventDetail) {
        // A null context or disabled SQS tracking stops the call before any lookup.
        if(context == null || !UserPreferences.getInstance(context).isSqsTrackingEnabled())
            return;

        queueUrl = context.getApplicationContext().getResources().getString(R.string.queue_url);

        // The event is built only after the advertising id arrives. If no id is found, the error
        // and the event fields are logged and nothing is queued.
        AdvertisingIdFetcher.fetch(context.getApplicationContext(), new AdvertisingIdFetcher.Callback() {
            @Override
            public void onAdvertisingIdFound(String adId) {
                SqsIdentity identity = new SqsIdentity(adId, UserPreferences.getInstance(context).getUserId());
                SqsEvent request = new SqsEvent(identity, eventType, eventValue, eventDetail);
                Logger.log(TAG, "sqsEvent: " + request);
                new SendMessageTask(context.getApplicationContext()).execute(request.toMessageBody());
            }

            @Override
            public void onAdvertisingIdNotFound() {
                EventLogger.log(context, "SQS", "_ERROR(AdvertiserIdNotFound)", eventType, eventValue, eventDetail);
            }
        });
    }

    /**
     * Holds only the application context. It sends the first string passed to execute and ignores
     * any others.
     */
    private static class SendMessageTask extends AsyncTask<String, Void, Void>
    {
        private Context appContext;

        SendMessageTask(Context appContext) {
            this.appContext = appContext.getApplicationContext();
        }

        @Override
        protected Void doInBackground(String... requests) {
            try {
                String message = requests[0];
                EventLogger.log(appContext, "SQS", "_REQUEST", message);
                // A new client is built for every message, using Cognito caching credentials, and
                // pinned to the EU_CENTRAL_1 region.
                AmazonSQS sqsClient = new AmazonSQSClient(AmazonSNSClientWrapper.getCognitoCachingCredentialsProvider(appContext));
                sqsClient.setRegion(Region.getRegion(Regions.EU_CENTRAL_1));

                SendMessageRequest sendMessageRequest = new SendMessageRequest();
                sendMessageRequest.setQueueUrl(queueUrl);
                sendMessageRequest.setMessageBody(message);
                sqsClient.sendMessage(sendMessageRequest);
                EventLogger.log(appContext, "SQS", "_RESPONSE", message);
            } catch (IllegalArgumentException | AmazonClientException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
