package com.netease.push.newpush;

import android.content.Context;

/**
 * Receives the SDK's events; PushSdk.init gets its class and makes one instance.
 */
public interface PushEventListener {

    void onReceivePushId(String channel, String pushId, Context context);

    void onPushReceive(String channel, String payload, boolean isThrough, Context context);

    void onPushClick(String channel, String payload, Context context);
}
