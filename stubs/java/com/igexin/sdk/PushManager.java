// Stands in for the Getui push SDK's com.igexin.sdk.PushManager (no push server can be had here).
// Nothing registers by itself: a run delivers a client id or a notification with the deliver*
// methods, which start the registered GTIntentService the way the SDK would.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private Context context;
    private Class<? extends GTIntentService> intentService;
    private String clientId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public <T extends Service> void initialize(Context context, Class<T> userServiceClass) {
        this.context = context.getApplicationContext();
    }

    public <T extends GTIntentService> void registerPushIntentService(Context context, Class<T> serviceClass) {
        this.context = context.getApplicationContext();
        intentService = serviceClass;
    }

    /** Null until a client id has been delivered, as before the SDK has registered. */
    public String getClientid(Context context) {
        return clientId;
    }

    public void deliverClientId(String clientId) {
        this.clientId = clientId;
        start(new Intent(GTIntentService.ACTION_CLIENT_ID).putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
    }

    public void deliverNotificationClicked(String content) {
        start(new Intent(GTIntentService.ACTION_NOTIFICATION_CLICKED).putExtra(GTIntentService.EXTRA_CONTENT, content));
    }

    private void start(Intent intent) {
        if (context != null && intentService != null) {
            context.startService(intent.setClass(context, intentService));
        }
    }
}
