// Stands in for the Tencent X5 com.tencent.smtt.sdk.WebViewClient: the callbacks the app overrides,
// called by the android.webkit.WebViewClient that com.tencent.smtt.sdk.WebView sets on its inner view.
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

public class WebViewClient {
    /** Returns true when the app handled the url itself; false lets the WebView load it. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    }
}
