/*
 * Sends an Mz tracking URL only when Mz tracking is enabled for the context, after replacing every
 * __TS__ placeholder with the current time in milliseconds.
 */
package com.netease.newad.monitor;

import com.netease.newad.config.AdConfig;
import com.netease.newad.device.CommonUtils;
import com.netease.newad.em.MonitorTracking;

public class MzMonitor extends BaseMonitor{
    @Override
    public void sendUrl(String baseUrl) {
        if (MonitorTracking.MZ.checkTracking(AdConfig.context)
                && !CommonUtils.isEmpty(baseUrl)) {
            baseUrl = baseUrl.replace("__TS__",
                    System.currentTimeMillis() + "");
            super.sendUrl(baseUrl);
        }
    }
}
