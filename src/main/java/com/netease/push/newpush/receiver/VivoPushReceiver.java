/*
 * Forwards vivo push callbacks to the PushSdk singleton under CHANNEL_VIVO: the regId as push id
 * and notification clicks. No message arrivals are passed on here.
 */
package com.netease.push.newpush.receiver;

import android.content.Context;

import com.netease.push.newpush.PushSdk;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

/**
 * vivo 推送的 regId 和通知点击交给 PushSdk。
 */
public class VivoPushReceiver extends OpenClientPushMessageReceiver {

    @Override
    public void onReceiveRegId(Context context, String regId) {
        PushSdk.getInstance().onReceivePushId(PushSdk.CHANNEL_VIVO, regId);
    }

    @Override
    public void onNotificationMessageClicked(Context context, String content) {
        PushSdk.getInstance().onPushClick(PushSdk.CHANNEL_VIVO, content);
    }
}
