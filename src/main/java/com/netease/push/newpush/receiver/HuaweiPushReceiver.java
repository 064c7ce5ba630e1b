/*
 * Forwards Huawei push callbacks to the PushSdk singleton under CHANNEL_HW. PushSdk.start
 * registers an instance for its ACTION at runtime, and events reach the app only once init has set
 * a listener.
 */
package com.netease.push.newpush.receiver;

import android.content.Context;

import com.huawei.hms.support.api.push.PushReceiver;
import com.netease.push.newpush.PushSdk;

/**
 * 华为推送的 token、透传消息和通知点击交给 PushSdk。
 */
public class HuaweiPushReceiver extends PushReceiver {

    @Override
    public void onToken(Context context, String token) {
        PushSdk.getInstance().onReceivePushId(PushSdk.CHANNEL_HW, token);
    }

    @Override
    public void onPushMsg(Context context, String message) {
        // true marks a pass-through message rather than a shown notification.
        PushSdk.getInstance().onPushReceive(PushSdk.CHANNEL_HW, message, true);
    }

    @Override
    public void onNotificationClick(Context context, String content) {
        PushSdk.getInstance().onPushClick(PushSdk.CHANNEL_HW, content);
    }
}
