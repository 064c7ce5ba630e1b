// Stand-in for the OPPO/HeyTap push SDK: registering makes a register id, kept in preferences,
// that the service hands to the callback given at register.
package com.heytap.mcssdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.heytap.mcssdk.callback.PushAdapter;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public static boolean isSupportPush(Context context) {
        return "oppo".equalsIgnoreCase(Build.BRAND) || "oneplus".equalsIgnoreCase(Build.BRAND)
                || "realme".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * appKey and appSecret go unused, and the code passed is always 0. The id is random and kept
     * in preferences rather than issued by the push service.
     */
    public void register(final Context context, String appKey, String appSecret, final PushAdapter callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = context.getSharedPreferences("mcspush", Context.MODE_PRIVATE);
                String registerId = prefs.getString("registerId", null);
                if (registerId == null) {
                    registerId = UUID.randomUUID().toString().replace("-", "");
                    prefs.edit().putString("registerId", registerId).apply();
                }
                callback.onRegister(0, registerId);
            }
        });
    }
}
