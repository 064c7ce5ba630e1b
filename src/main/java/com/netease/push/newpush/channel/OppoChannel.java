/*
 * Reads the OPPO app key and secret from manifest metadata and, if both are set, registers with
 * the HeyTap push service. A successful registration callback hands the register ID to PushSdk
 * under the OPPO channel constant.
 */
package com.netease.push.newpush.channel;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcssdk.PushManager;
import com.heytap.mcssdk.callback.PushAdapter;
import com.netease.push.newpush.PushSdk;
import com.netease.push.newpush.util.Logger;
import com.netease.push.newpush.util.PushUtils;

public class OppoChannel extends BasePushChannel {

    private String appKey;
    private String appSecret;

    public OppoChannel(Context c) {
        super(c);
    }

    @Override
    protected void loadConfig() throws Exception {
        appKey = PushUtils.getPushConfig(context, "OPPO_APP_KEY");
        appSecret = PushUtils.getPushConfig(context, "OPPO_APP_SECRET");
    }

    @Override
    public void onStartPush() throws Exception {
        // A missing key or secret skips registration with only an error log, so no push ID is ever
        // reported for this channel.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            Logger.error(tag, "OPPO PushId or PushKey is empty");
        } else {
            PushManager.getInstance().register(context, appKey, appSecret, new PushAdapter() {
                @Override
                public void onRegister(int statusCode, String registerId) {
                    super.onRegister(statusCode, registerId);
                    Logger.info(tag, "onRegister, responseCode=" + statusCode + ", msg=" + registerId);
                    // Both a zero status and a non-empty ID are required. For example, status 0
                    // with an empty ID is logged above but not forwarded.
                    if (statusCode == 0 && !TextUtils.isEmpty(registerId)) {//statusCode==0 为注册成功
                        Logger.info(tag, "onReceivePushId -> OPPOPushId = " + registerId);
                        PushSdk.getInstance().onReceivePushId(PushSdk.CHANNEL_OPPO, registerId);
                    }
                }
            });
        }
    }
}
