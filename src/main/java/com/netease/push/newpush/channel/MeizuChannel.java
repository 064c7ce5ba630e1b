/*
 * Reads the Meizu app ID and key from manifest metadata. When both are present, it registers with
 * the Meizu push service and then switches push on for the push ID it reads back.
 */
package com.netease.push.newpush.channel;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.PushManager;
import com.netease.push.newpush.util.Logger;
import com.netease.push.newpush.util.PushUtils;

/**
 * Meizu Push
 */
public class MeizuChannel extends BasePushChannel {


    private static final String TAG = "e";

    private String appId;
    private String appKey;

    public MeizuChannel(Context c) {
        super(c);
    }

    @Override
    public void loadConfig() throws Exception {
        appId = PushUtils.getPushConfig(context, "MEIZU_APP_ID");
        appKey = PushUtils.getPushConfig(context, "MEIZU_APP_KEY");
    }

    @Override
    public void onStartPush() throws Exception {
        // Empty or missing config only logs an error under the fixed tag, and no registration is
        // attempted.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            Logger.error(TAG, "startPush, PushId or PushKey can not be empty");
        } else {
            PushManager.register(context, appId, appKey);
            // The push ID is read right after register and passed to switchPush together with the
            // same app ID and key.
            String pushId = PushManager.getPushId(context);
            PushManager.switchPush(context, appId, appKey, pushId, 0, true);
        }
    }
}
