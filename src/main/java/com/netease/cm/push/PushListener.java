package com.netease.cm.push;

import android.content.Context;

import java.util.Map;

/**
 * Receives push events from PushDispatcher. Returning true consumes the event, so later listeners
 * do not get it.
 */
public interface PushListener {

    boolean onPushReceive(String pushChannel, Map<String, Object> data, boolean isThrough, Context context);

    boolean onPushClick(String pushChannel, Map<String, Object> data, Context context);

    boolean onReceivePushId(String pushChannel, String pushId, Context context);
}
