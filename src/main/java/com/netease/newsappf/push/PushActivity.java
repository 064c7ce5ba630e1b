/*
 * Handles a tapped push by opening MainActivity and then, when the push carries a message-type
 * scheme, cancelling every message notification that PushManager has shown.
 */
package com.netease.newsappf.push;

import android.app.Activity;
import android.content.Intent;

import com.netease.ASMPrivacyUtil;
import com.netease.cm.push.AbsPushActivity;
import com.netease.newsappf.MainActivity;

import java.util.Map;

public class PushActivity extends AbsPushActivity {
    @Override
    protected void onLaunch(boolean isCached, Map<String, Object> data, String msgType) {
        Intent intent = new Intent(this, MainActivity.class);
        if (!(this instanceof Activity)) {
            if (!ASMPrivacyUtil.hasFlag(intent, Intent.FLAG_ACTIVITY_NEW_TASK)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        startActivity(intent);
        // The data map may be null, which gives no bean and so nothing to clear.
        PushBean pushBean= PushBean.getPushBean(data);
        if(pushBean != null){
            PushManager.getInstance().tryClearAllMsgNotifications(pushBean.scheme);
        }

    }
}
