// Stands in for the Getui push SDK's com.igexin.sdk.PushService, the service PushManager.initialize
// is given. Without a push server it does no work.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
