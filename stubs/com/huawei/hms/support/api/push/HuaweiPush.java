// Stand-in for the Huawei HMS 2.x push API: getToken makes a token, kept in preferences, that the
// HMS push service reports to the app's PushReceiver.
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.util.UUID;

public class HuaweiPush {

    public static final Object PUSH_API = new Object();

    public static final PushApi HuaweiPushApi = new PushApi();

    public static class PushApi {

        public void enableReceiveNotifyMsg(HuaweiApiClient client, boolean enable) {
            prefs(client).edit().putBoolean("notifyMsg", enable).apply();
        }

        /**
         * This stub makes the token locally from a random UUID, with code always 0; HMS gets the
         * token from its push server.
         */
        public PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            String token = prefs(client).getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                prefs(client).edit().putString("token", token).apply();
            }
            PushReceiver.send(client.getContext(), "token", token);
            return new PendingResult<>(new TokenResult(0));
        }

        private static SharedPreferences prefs(HuaweiApiClient client) {
            return client.getContext().getSharedPreferences("hmspush", Context.MODE_PRIVATE);
        }
    }
}
