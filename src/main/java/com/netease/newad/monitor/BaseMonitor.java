/*
 * Fires a monitoring URL as a GET request through the inherited request machinery and skips empty
 * URLs.
 */
package com.netease.newad.monitor;

import android.text.TextUtils;

import com.netease.newad.request.AdLocationRequest;

public class BaseMonitor extends AdLocationRequest {
	public void sendUrl(String baseUrl) {
		if (TextUtils.isEmpty(baseUrl)) {
			return;
		}
		this.baseUrl = baseUrl;
		useGetUrl = true;
		start(null);
	}
}
