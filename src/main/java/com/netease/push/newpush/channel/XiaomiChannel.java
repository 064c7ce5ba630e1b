/*
 * Reads the Xiaomi app ID and key from manifest metadata and registers with MiPush on start. If a
 * registration ID is already stored, it enables push first.
 */
package com.netease.push.newpush.channel;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.netease.push.newpush.util.PushUtils;

/**
 * 小米推送通道
 */
public class XiaomiChannel extends BasePushChannel {

    private String appId;
    private String appKey;

    public XiaomiChannel(Context c) {
        super(c);
    }

    @Override
    public void loadConfig() throws Exception {
        appId = PushUtils.getPushConfig(context, "XIAOMI_APP_ID");
        appKey = PushUtils.getPushConfig(context, "XIAOMI_APP_KEY");
    }

    @Override
    public void onStartPush() throws Exception {
        String regId = MiPushClient.getRegId(context);
        if (!TextUtils.isEmpty(regId)) {
            MiPushClient.enablePush(context);
        }
        // Registration runs on every start, whether or not a registration ID existed.
        MiPushClient.registerPush(context, appId, appKey);
    }
}
