// Stands in for the Tencent X5 com.tencent.smtt.sdk.WebChromeClient: the callback the app overrides,
// called by the android.webkit.WebChromeClient that com.tencent.smtt.sdk.WebView sets on its inner view.
package com.tencent.smtt.sdk;

public class WebChromeClient {
    public void onProgressChanged(WebView view, int newProgress) {
    }
}
