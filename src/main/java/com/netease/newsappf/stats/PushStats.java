/*
 * Reports push delivery states as Galaxy PUSH_A events. Through GalaxyHelper it switches Galaxy's
 * app key using the privacy flag, channel, account and app id held in CommonInfo.
 */
package com.netease.newsappf.stats;

import android.text.TextUtils;

import com.netease.cm.galaxy.GalaxyHelper;
import com.netease.galaxy.Galaxy;
import com.netease.newsappf.BaseApp;
import com.netease.newsappf.CommonInfo;

import java.util.HashMap;
import java.util.Map;

public class PushStats {

    private static String galaxyTag = "NTGalaxy";

    public static void reportPushState(String msgId, String plat, String id, String type, int state, String showType) {
        boolean isReported = false;
        // If Galaxy is stopped, it is reinitialised with a separate key and started just for this
        // event, then stopped again afterwards.
        if (Galaxy.isStopped()) {
            isReported = true;
            reportClick("ROaAOy");
            Galaxy.start();
        }
        Map<String, Object> map = new HashMap<>();
        map.put("plat", plat);
        map.put("state", state);
        map.put("id", id);
        map.put("msg_id", msgId);
        map.put("type", type);
        map.put("show_type", showType);
        Galaxy.event("PUSH_A", map);

        if (isReported) {
            Galaxy.stop();
        }
    }

    public static void reportClick(String appKey){
        if (TextUtils.isEmpty(appKey)) {
            appKey = "KJ7vb8";
        }
        // Skips reinitialising when Galaxy already uses the requested key, so repeated calls such
        // as one per onResume cost nothing.
        if (TextUtils.equals(appKey, Galaxy.getAppKey())) {
            return;
        }
        // The privacy flag is reread from preferences on each initialisation, so a changed choice
        // takes effect on the next key switch.
        GalaxyHelper.init(BaseApp.getInstance(), CommonInfo.getInstance().isRejectPrivacy(), appKey, CommonInfo.getInstance().getChannelId(), CommonInfo.getInstance().getAccount(), CommonInfo.getInstance().getAppId());
    }
}
