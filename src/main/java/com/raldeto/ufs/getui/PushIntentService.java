/*
 * Handles callbacks from the igexin push SDK's intent service. The client id, a transmitted
 * message's payload id and an arrived notification's content are only logged, and a clicked
 * notification opens MyMessageActivity. The process id, online state and command result callbacks
 * have empty bodies, so those events are ignored.
 */
package com.raldeto.ufs.getui;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.raldeto.ufs.ui.user.message.MyMessageActivity;

public class PushIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    //接收个推的clientId
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e("GTIntentService", "onReceiveClientId -> clientid = " + clientid);
    }

    //处理个推的消息数据
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        Log.e("GTIntentService", "onReceiveClientId -> clientid = " + msg.getPayloadId());
    }

    //处理个推的通知数据
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        Log.e("GTIntentService", "onReceiveClientId -> clientid = " + msg.getContent());
    }

    //处理客户端点击通知消息后的动作
    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {

        // The activity is started from a service rather than from an activity, so
        // FLAG_ACTIVITY_NEW_TASK is required; without it Android refuses to start an activity from
        // a non-activity context.
        Intent intent1 = new Intent(getApplicationContext(), MyMessageActivity.class);
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent1);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {

    }
}
