// Stand-in for the vivo push SDK receiver: the vivo push service's broadcasts (reg id,
// notification clicked) reach the app's subclass; send() is what the service would broadcast.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.vivo.pushclient.action.RECEIVE";

    /** type: register or clicked. */
    public static void send(Context context, String type, String content) {
        context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName())
                .putExtra("type", type).putExtra("content", content));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String content = intent.getStringExtra("content");
        switch (String.valueOf(intent.getStringExtra("type"))) {
            case "register": onReceiveRegId(context, content); break;
            case "clicked": onNotificationMessageClicked(context, content); break;
        }
    }

    public void onReceiveRegId(Context context, String regId) {
    }

    public void onNotificationMessageClicked(Context context, String content) {
    }
}
