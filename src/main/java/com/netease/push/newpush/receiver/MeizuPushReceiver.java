/*
 * Forwards Meizu push callbacks to the PushSdk singleton under CHANNEL_MZ; PushSdk.start registers
 * an instance for its ACTION, and each event reaches the listener only after init.
 */
package com.netease.push.newpush.receiver;

import android.content.Context;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.netease.push.newpush.PushSdk;

/**
 * 魅族推送的 push id、透传消息和通知点击交给 PushSdk。
 */
public class MeizuPushReceiver extends MzPushMessageReceiver {

    @Override
    public void onRegister(Context context, String pushId) {
        PushSdk.getInstance().onReceivePushId(PushSdk.CHANNEL_MZ, pushId);
    }

    @Override
    public void onMessage(Context context, String message) {
        // true marks a pass-through message rather than a shown notification.
        PushSdk.getInstance().onPushReceive(PushSdk.CHANNEL_MZ, message, true);
    }

    @Override
    public void onNotificationClicked(Context context, String content) {
        PushSdk.getInstance().onPushClick(PushSdk.CHANNEL_MZ, content);
    }
}
