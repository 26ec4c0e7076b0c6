// Stands in for the Tencent X5 com.tencent.smtt.sdk.QbSdk. There is no X5 core here: pages run in the
// system WebView, so initialisation finishes at once and reports that the X5 view is not in use.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {
    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}
