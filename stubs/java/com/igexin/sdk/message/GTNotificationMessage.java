// Stands in for the Getui push SDK's com.igexin.sdk.message.GTNotificationMessage: a notification's content.
package com.igexin.sdk.message;

public class GTNotificationMessage {
    private final String content;

    public GTNotificationMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
