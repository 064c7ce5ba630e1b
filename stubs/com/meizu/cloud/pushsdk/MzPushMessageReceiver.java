// Stand-in for the Meizu push SDK receiver: the Flyme push service's broadcasts (register, message,
// notification clicked) reach the app's subclass; send() is what the service would broadcast.
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.meizu.flyme.push.intent.MESSAGE";

    /** type: register, message or clicked. */
    public static void send(Context context, String type, String content) {
        context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName())
                .putExtra("type", type).putExtra("content", content));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String content = intent.getStringExtra("content");
        switch (String.valueOf(intent.getStringExtra("type"))) {
            case "register": onRegister(context, content); break;
            case "message": onMessage(context, content); break;
            case "clicked": onNotificationClicked(context, content); break;
        }
    }

    public void onRegister(Context context, String pushId) {
    }

    public void onMessage(Context context, String message) {
    }

    public void onNotificationClicked(Context context, String content) {
    }
}
