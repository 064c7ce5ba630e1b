// Stand-in for the Meizu Flyme push SDK: registering makes a push id, kept in preferences, that
// the Flyme push service later reports to the app's MzPushMessageReceiver.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushManager {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mzpush", Context.MODE_PRIVATE);
    }

    public static void register(final Context context, String appId, String appKey) {
        // The service answers later, as the real one does.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String pushId = getPushId(context);
                if (pushId == null) {
                    pushId = UUID.randomUUID().toString().replace("-", "");
                    prefs(context).edit().putString("pushId", pushId).apply();
                }
                MzPushMessageReceiver.send(context, "register", pushId);
            }
        });
    }

    public static String getPushId(Context context) {
        return prefs(context).getString("pushId", null);
    }

    public static void switchPush(Context context, String appId, String appKey, String pushId, int type, boolean on) {
        prefs(context).edit().putBoolean("switch" + type, on).apply();
    }
}
