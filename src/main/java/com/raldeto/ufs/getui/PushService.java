package com.raldeto.ufs.getui;

/**
 * The app's push service, handed to PushManager.initialize and declared in the manifest to run in
 * the ":pushservice" process.
 */
public class PushService extends com.igexin.sdk.PushService {
}
