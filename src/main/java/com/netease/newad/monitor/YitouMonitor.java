/*
 * Reports an ad event to the Yitou endpoint as a JSON request body rather than as URL parameters.
 * sendEvent stores the event details in fields and starts the request. The overridden buildBody
 * then reads those fields to build one data entry holding the ad's ext params, the optional tag
 * and an action key, alongside device and SDK identifiers.
 */
package com.netease.newad.monitor;

import android.text.TextUtils;

import com.netease.newad.AdManager;
import com.netease.newad.config.AdConfig;
import com.netease.newad.bo.AdItem;
import com.netease.newad.bo.AdMonitor;
import com.netease.newad.device.AdLog;
import com.netease.newad.device.CommonUtils;
import com.netease.newad.device.DeviceInfo;
import com.netease.newad.em.MonitorAction;
import com.netease.newad.em.MonitorTracking;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YitouMonitor extends BaseMonitor {

	/**
	 * These fields carry the event from sendEvent to buildBody. Each sendEvent overwrites them, so
	 * buildBody sees the values from the latest call.
	 */
	private MonitorAction action = null;
	private AdItem item = null;
	private AdMonitor.MonitorItem monitorItem = null;
	private String tag = null;
	private long value = 0;

	public void sendEvent(String baseUrl, MonitorAction action, AdItem item, AdMonitor.MonitorItem monitorItem, String tag, long value) {
		try {
			if (MonitorTracking.YITOU.checkTracking(AdConfig.context)) {
				AdLog.info("[AD_EVENT]_#EXPOSE#_" + TAG + "-sendEvent方法-开始发起曝光");
				if (TextUtils.isEmpty(baseUrl) || item == null || monitorItem == null) {
					return;
				}
				this.action = action;
				this.item = item;
				this.monitorItem = monitorItem;
				this.tag = tag;
				this.value = value;
				this.baseUrl = baseUrl;
				// false selects a request with a body instead of a GET URL, unlike the other
				// monitors.
				useGetUrl = false;
				start(null);
			}
		} catch (Exception e) {
			AdLog.error("[AD_HTTP_NORMAL]_#REQUEST#_" + TAG + "-sendEvent方法-url-" + baseUrl + "-Exception-", e);
		}
	}

	@Override
	public byte[] buildBody() {
		JSONObject body = new JSONObject();
		try {

			JSONArray data = new JSONArray();
			JSONObject d = new JSONObject();
			// Each ext_param value is copied as it is. A missing value gives null, and
			// JSONObject.put with null removes the key instead of storing it.
			if (item != null && item.getExt_param() != null) {
				d.put("refresh_time", item.getExt_param().get("refresh_time"));
				d.put("id", item.getExt_param().get("id"));
				d.put("req_id", item.getExt_param().get("req_id"));
				d.put("flight_id", item.getExt_param().get("flight_id"));
				d.put("ext_info", item.getExt_param().get("ext_info"));
			}
			if (!CommonUtils.isEmpty(tag)) {
				d.put("tag", tag);
			}
			// A null action throws here, so the method returns null. Most actions set their key to
			// 1. PLAY_PAUSE, CLOSE_FUBIAO, VIDEO_QUIT_INTERVAL and SKIP_INTERVAL carry the value
			// argument instead, and unlisted actions add no action key.
			switch (action) {
			case SHOW:
				d.put("show", 1);
				break;
			case CLICK:
				d.put("click", 1);
				break;
			case VIEWMAP_LBS:
				d.put("view_map", 1);
				break;
			case PLAY_START:
				d.put("startp", 1);
				break;
			case PLAY_PAUSE:
				d.put("pause", value);
				break;
			case PLAY_END:
				d.put("endp", 1);
				break;
			case CALLAPP:
				d.put("call_app", 1);
				break;
			case DOWNLOAD:
				d.put("download", 1);
				break;
			case INSTALL_COMPLETION:
				d.put("install_completion", 1);
				break;
			case CLOSE_FUBIAO:
				d.put("close", value);
				break;
			case VIDEO_QUIT_INTERVAL:
				d.put("video_quit_interval", value);
				break;
			case SKIP_INTERVAL:
				d.put("skip_interval", value);
				break;
			case CLICK_DETAIL:
				d.put("click_detail", 1);
				break;
			case DOWNLOAD_PAUSE:
				d.put("download_pause", 1);
				break;
			case DOWNLOAD_CONTINUE:
				d.put("download_continue", 1);
				break;
			case DOWNLOAD_SETUP:
				d.put("download_setup", 1);
				break;
			case DOWNLOAD_RESTART:
				d.put("download_restart", 1);
				break;
			case DOWNLOAD_OPEN:
				d.put("download_open", 1);
				break;
			case DOWNLOAD_FINISH:
				d.put("download_finish", 1);
				break;
			case SEEN:
				d.put("seen", 1);
				break;
			case CLICK_CALL:
				d.put("click_call", 1);
				break;
			case CLICK_FORM:
				d.put("click_form", 1);
				break;
			case CONTINUE:
				d.put("continuep", 1);
				break;
			default:
				break;
			}
			data.put(d);
			body.put("data", data);

			// Device and version fields sit at the top level beside the data array, as in
			// {"data":[{"id":..,"show":1}],"imei":..}.
			body.put("imei", DeviceInfo.getImei());
			body.put("mac", DeviceInfo.getMacAddress());
			body.put("oaid", AdConfig.getOaid());
			body.put("device_id", AdConfig.getDeviceId());
			body.put("device_id0", AdConfig.getDeviceId0());
			body.put("sdkVer", AdManager.getSdkVersion());
			body.put("appVer", AdManager.getAppVersion());
		} catch (JSONException e) {
			AdLog.error("[AD_DATAHANDLING]_#REQUEST#_" + TAG + "-createBody方法-JSONException-", e);
			// Any failure while building returns null instead of a partial body.
			return null;
		} catch (Exception e) {
			AdLog.error("[AD_DATAHANDLING]_#REQUEST#_" + TAG + "-createBody方法-Exception-", e);
			return null;
		}
		// getBytes() with no charset uses the platform default, which is UTF-8 on Android.
		return body.toString().getBytes();

	}

	private static final String TAG = "com.netease.newad.c.h";
}
