/*
 * Receives pushes from the push SDK. When isForegroundOnShow is set the push is posted as a local
 * notification, and pushes on the CHANNEL_XM channel are reported to statistics.
 */
package com.netease.newsappf.push;

import android.content.Context;

import com.netease.cm.push.PushExtension;

import java.util.Map;

public class PushExtensionImpl implements PushExtension {
    @Override
    public boolean onPushReceive(String channel, Map<String, Object> map, boolean isForegroundOnShow, Context context) {

        PushBean pushBean = null;
        if (isForegroundOnShow) {
            pushBean = PushBean.getPushBean(map);
            PushManager.getInstance().showNotification(pushBean);
        }

        // pushBean is still null here when the foreground flag is off, so doPushA builds it from
        // the map itself.
        if ("CHANNEL_XM".equals(channel)) {
            PushModel.doPushA(pushBean, map, "xiaomi");
        }
        return false;
    }

    @Override
    public boolean onPushClick(String pushChannel, Map<String, Object> map, Context context) {
        return false;
    }

    @Override
    public boolean onReceivePushId(String pushChannel, String pushId, Context context) {
        return false;
    }


}
