// Stand-in for the vivo push SDK client: turning push on makes a reg id, kept in preferences, that
// the vivo push service reports to the app's OpenClientPushMessageReceiver.
package com.vivo.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.UUID;

public class PushClient {

    private static PushClient instance;

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context.getApplicationContext());
        }
        return instance;
    }

    private final Context context;
    private boolean initialized;

    private PushClient(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("vivopush", Context.MODE_PRIVATE);
    }

    public void initialize() {
        initialized = true;
    }

    public boolean isSupport() {
        return "vivo".equalsIgnoreCase(Build.BRAND) || "iqoo".equalsIgnoreCase(Build.BRAND);
    }

    public String getRegId() {
        return prefs().getString("regId", null);
    }

    public void turnOnPush(final IPushActionListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    listener.onStateChanged(102);
                    return;
                }
                String regId = getRegId();
                if (regId == null) {
                    // The vivo SDK gets the reg id from the vivo push service; this stub makes a
                    // random UUID on the device, keeps it in preferences and broadcasts it to the
                    // app's receiver itself.
                    regId = UUID.randomUUID().toString().replace("-", "");
                    prefs().edit().putString("regId", regId).apply();
                }
                listener.onStateChanged(0);
                OpenClientPushMessageReceiver.send(context, "register", regId);
            }
        });
    }
}
