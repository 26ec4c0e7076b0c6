package com.raldeto.ufs.getui;

/**
 * The app's own push service, which the push SDK is started with (App, MainActivity); the SDK's
 * service does the work.
 */
public class PushService extends com.igexin.sdk.PushService {
}
