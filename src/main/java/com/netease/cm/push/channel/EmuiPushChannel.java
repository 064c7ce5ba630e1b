package com.netease.cm.push.channel;

import android.net.Uri;
import android.os.Bundle;

/**
 * EMUI: a push click clears the app's badge on the Huawei launcher.
 */
class EmuiPushChannel extends NoOpPushChannel {

    private static final Uri BADGE_URI = Uri.parse("content://com.huawei.android.launcher.settings/badge/");

    @Override
    public void start() {
        // The host is cleared on detach; then there is nothing to reach.
        if (null == host || null == host.getContext()) {
            return;
        }
        Bundle extra = new Bundle();
        extra.putString("package", host.getPackageName());
        extra.putString("class", host.getMainActivityName());
        extra.putInt("badgenumber", 0);
        try {
            host.getContext().getContentResolver().call(BADGE_URI, "change_badge", null, extra);
        } catch (Exception e) {
            // 非华为桌面没有这个 provider
            e.printStackTrace();
        }
    }
}
