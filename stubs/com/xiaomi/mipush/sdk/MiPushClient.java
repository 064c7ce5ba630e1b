// Stand-in for the Xiaomi MiPush SDK client: registering makes a reg id, kept in preferences,
// that the MiPush service reports to the app's PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public class MiPushClient {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
    }

    public static String getRegId(Context context) {
        return prefs(context).getString("regId", null);
    }

    public static void enablePush(Context context) {
        prefs(context).edit().putBoolean("enabled", true).apply();
    }

    public static void registerPush(Context context, String appId, String appKey) {
        String regId = getRegId(context);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString("regId", regId).apply();
        }
        PushMessageReceiver.send(context, "register", regId);
    }

    public static boolean shouldUseMIUIPush(Context context) {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
