/*
 * Sends a Neteasy tracking URL only when Neteasy tracking is enabled for the context, after
 * replacing every __TS__ placeholder with the current time in milliseconds.
 */
package com.netease.newad.monitor;

import com.netease.newad.config.AdConfig;
import com.netease.newad.device.CommonUtils;
import com.netease.newad.em.MonitorTracking;

public class NeteasyMonitor  extends BaseMonitor{
    @Override
    public void sendUrl(String baseUrl) {
        if (MonitorTracking.NETEASY.checkTracking(AdConfig.context)
                && !CommonUtils.isEmpty(baseUrl)) {
            baseUrl = baseUrl.replace("__TS__",
                    System.currentTimeMillis() + "");
            super.sendUrl(baseUrl);
        }
    }
}
