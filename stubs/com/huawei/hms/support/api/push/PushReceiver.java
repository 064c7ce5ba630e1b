// Stand-in for the Huawei HMS 2.x push receiver: the HMS push service's broadcasts (token,
// pass-through message, notification clicked) reach the app's subclass; send() is what the
// service would broadcast.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.huawei.android.push.intent.RECEIVE";

    /** type: token, message or clicked. */
    public static void send(Context context, String type, String content) {
        context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName())
                .putExtra("type", type).putExtra("content", content));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String content = intent.getStringExtra("content");
        switch (String.valueOf(intent.getStringExtra("type"))) {
            case "token": onToken(context, content); break;
            case "message": onPushMsg(context, content); break;
            case "clicked": onNotificationClick(context, content); break;
        }
    }

    public void onToken(Context context, String token) {
    }

    public void onPushMsg(Context context, String message) {
    }

    public void onNotificationClick(Context context, String content) {
    }
}
