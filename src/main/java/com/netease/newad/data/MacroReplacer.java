/*
 * Fills the __ACTION_ID__ and __CLICK_ID__ placeholders in a monitor URL; empty values leave their
 * placeholder untouched, and a null or empty URL is returned unchanged.
 */
package com.netease.newad.data;

import android.text.TextUtils;

public class MacroReplacer {
    public static String replaceMacros(String monitorUrl, String actionId, String clickId) {
        if (TextUtils.isEmpty(monitorUrl)) return monitorUrl;
        if (!TextUtils.isEmpty(actionId)) monitorUrl = monitorUrl.replace("__ACTION_ID__", actionId);
        if (!TextUtils.isEmpty(clickId)) monitorUrl = monitorUrl.replace("__CLICK_ID__", clickId);
        return monitorUrl;
    }
}
