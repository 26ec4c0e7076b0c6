// Stands in for the Getui push SDK's com.igexin.sdk.message.GTTransmitMessage: a pass-through message.
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final String payloadId;

    public GTTransmitMessage(String payloadId) {
        this.payloadId = payloadId;
    }

    public String getPayloadId() {
        return payloadId;
    }
}
