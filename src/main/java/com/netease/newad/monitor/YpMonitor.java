/*
 * Sends a YP event as a GET URL when YP tracking is enabled. It appends the ad's cache state, an
 * optional tag and, for three timing actions, the value argument as query parameters.
 */
package com.netease.newad.monitor;

import android.text.TextUtils;

import com.netease.newad.bo.AdItem;
import com.netease.newad.bo.AdMonitor;
import com.netease.newad.device.AdLog;
import com.netease.newad.device.CommonUtils;
import com.netease.newad.em.MonitorAction;
import com.netease.newad.em.MonitorTracking;
import com.netease.newad.config.AdConfig;

public class YpMonitor extends BaseMonitor {
	private static final String TAG = "com.netease.newad.c.i";

	public void sendEvent(String baseUrl, MonitorAction action, AdItem item, AdMonitor.MonitorItem monitorItem, String tag, long value) {
		if (MonitorTracking.YP.checkTracking(AdConfig.context)) {
			AdLog.info("[AD_EVENT]_#EXPOSE#_" + TAG + "-sendEvent方法-开始发起曝光");
			if (TextUtils.isEmpty(baseUrl) || item == null || monitorItem == null) {
				return;
			}
			String url = baseUrl;
			String flag = "&";
			// The first added parameter uses ? when the URL has no query yet, and later ones use
			// &. For example, a/e becomes a/e?cache=0&tag=x.
			if (url.indexOf("?") == -1) {
				flag = "?";
			}
			if (item.isCache()) {
				url += flag + "cache=1";
			} else {
				url += flag + "cache=0";
			}
			if (!CommonUtils.isEmpty(tag))
				url += "&tag=" + tag;

			// Only these three actions add a timing parameter, under the keys vpt, vq and vs.
			switch (action) {
			case PLAY_PAUSE:
				url += "&vpt=" + value;
				break;
			case VIDEO_QUIT_INTERVAL:
				url += "&vq=" + value;
				break;

			case SKIP_INTERVAL:
				url += "&vs=" + value;
				break;
			default:
				break;
			}
			super.sendUrl(url);

		}
	}
}
