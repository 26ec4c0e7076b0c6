// Stands in for the Tencent X5 com.tencent.smtt.sdk.ValueCallback, passed on as the platform's callback.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
