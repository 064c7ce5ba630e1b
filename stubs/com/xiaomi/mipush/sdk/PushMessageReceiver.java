// Stand-in for the Xiaomi MiPush SDK receiver: the MiPush service's broadcasts (register result,
// pass-through message, notification arrived / clicked) reach the app's subclass; send() is what
// the service would broadcast.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    /** type: register, pass_through, arrived or clicked. */
    public static void send(Context context, String type, String content) {
        context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName())
                .putExtra("type", type).putExtra("content", content));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String content = intent.getStringExtra("content");
        switch (String.valueOf(intent.getStringExtra("type"))) {
            case "register": onReceiveRegisterResult(context, content); break;
            case "pass_through": onReceivePassThroughMessage(context, content); break;
            case "arrived": onNotificationMessageArrived(context, content); break;
            case "clicked": onNotificationMessageClicked(context, content); break;
        }
    }

    public void onReceiveRegisterResult(Context context, String regId) {
    }

    public void onReceivePassThroughMessage(Context context, String content) {
    }

    public void onNotificationMessageArrived(Context context, String content) {
    }

    public void onNotificationMessageClicked(Context context, String content) {
    }
}
