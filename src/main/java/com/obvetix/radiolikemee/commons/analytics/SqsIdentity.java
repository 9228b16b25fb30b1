package com.obvetix.radiolikemee.commons.analytics;

/**
 * Who an SQS event is about: the advertising id and, when logged in, the user id.
 */
class SqsIdentity {
    final String advertisingId;
    final String userId;

    SqsIdentity(String advertisingId, String userId) {
        this.advertisingId = advertisingId;
        this.userId = userId;
    }
}
