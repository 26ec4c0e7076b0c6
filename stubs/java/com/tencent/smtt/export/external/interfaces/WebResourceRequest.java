// Stands in for the Tencent X5 WebResourceRequest handed to WebViewClient.onReceivedError; the app
// reads nothing from it.
package com.tencent.smtt.export.external.interfaces;

public class WebResourceRequest {
}
