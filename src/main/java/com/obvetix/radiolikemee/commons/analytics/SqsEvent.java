/*
 * Holds one analytics event together with the identity it concerns and builds its JSON message
 * body on demand; toString returns that same body, so logging an event prints exactly the JSON.
 */
package com.obvetix.radiolikemee.commons.analytics;

import com.google.gson.JsonObject;

/**
 * One SQS analytics event; its message body is a JSON object.
 */
class SqsEvent {
    private final SqsIdentity identity;
    private final String type;
    private final String value;
    private final String detail;
    /**
     * Stamped when the object is constructed, not when the body is built, so a body built later
     * still carries the creation time.
     */
    private final long timestamp = System.currentTimeMillis();

    SqsEvent(SqsIdentity identity, String type, String value, String detail) {
        this.identity = identity;
        this.type = type;
        this.value = value;
        this.detail = detail;
    }

    String toMessageBody() {
        JsonObject body = new JsonObject();
        body.addProperty("advertisingId", identity.advertisingId);
        body.addProperty("userId", identity.userId);
        body.addProperty("type", type);
        body.addProperty("value", value);
        body.addProperty("detail", detail);
        body.addProperty("timestamp", timestamp);
        return body.toString();
    }

    @Override
    public String toString() {
        return toMessageBody();
    }
}
