// Stands in for the Tencent X5 WebResourceRequest handed to WebViewClient.onReceivedError; the app
// reads whether the failed load was the page itself.
package com.tencent.smtt.export.external.interfaces;

public class WebResourceRequest {
    private final boolean forMainFrame;

    public WebResourceRequest(boolean forMainFrame) {
        this.forMainFrame = forMainFrame;
    }

    public boolean isForMainFrame() {
        return forMainFrame;
    }
}
