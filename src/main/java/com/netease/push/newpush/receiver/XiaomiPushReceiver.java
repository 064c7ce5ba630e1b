/*
 * Forwards Xiaomi push callbacks to the PushSdk singleton under CHANNEL_XM. Messages take two
 * paths, told apart by the isThrough flag; PushSdk.start registers an instance for its ACTION.
 */
package com.netease.push.newpush.receiver;

import android.content.Context;

import com.netease.push.newpush.PushSdk;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * 小米推送的注册结果、透传消息、通知到达和点击交给 PushSdk。
 */
public class XiaomiPushReceiver extends PushMessageReceiver {

    @Override
    public void onReceiveRegisterResult(Context context, String regId) {
        PushSdk.getInstance().onReceivePushId(PushSdk.CHANNEL_XM, regId);
    }

    @Override
    public void onReceivePassThroughMessage(Context context, String content) {
        // true marks a pass-through message delivered to the app rather than shown.
        PushSdk.getInstance().onPushReceive(PushSdk.CHANNEL_XM, content, true);
    }

    @Override
    public void onNotificationMessageArrived(Context context, String content) {
        // false marks a notification that the system has already shown.
        PushSdk.getInstance().onPushReceive(PushSdk.CHANNEL_XM, content, false);
    }

    @Override
    public void onNotificationMessageClicked(Context context, String content) {
        PushSdk.getInstance().onPushClick(PushSdk.CHANNEL_XM, content);
    }
}
