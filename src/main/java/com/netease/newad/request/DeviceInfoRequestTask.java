/*
 * Reports device and app identifiers to API 2 as a GET request and reads back only a result code.
 * buildGetUrl replaces the parent's query building: it adds a timestamp and a uid parameter. The
 * uid value is the JSON from buildCollectInfo, encrypted with AesEncryptor and then URL-encoded.
 * ParamRequestTask.createRequest calls buildGetUrl because the constructor sets useGetUrl, and
 * BaseRequestTask sends the URL and passes the reply to parseResponse.
 */
package com.netease.newad.request;

import android.net.wifi.WifiInfo;

import com.netease.ASMPrivacyUtil;
import com.netease.newad.AdManager;
import com.netease.newad.config.AdConfig;
import com.netease.newad.device.AdLog;
import com.netease.newad.device.AesEncryptor;
import com.netease.newad.device.CommonUtils;
import com.netease.newad.device.DeviceInfo;
import com.netease.newad.device.RequestHelper;
import com.netease.newad.response.AdResponse;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoRequestTask extends ParamRequestTask {
    private static final String TAG = "com.netease.newad.e.c";

    public DeviceInfoRequestTask() {
        // GET to API 2 with request type 0; the inherited params map is not read, so nothing needs
        // setting before start.
        useGetUrl = true;
        baseUrl = RequestHelper.getApiUrl(2);
        requestType = 0;
    }

    @Override
    public String buildGetUrl() {
        StringBuilder urlBuilder = new StringBuilder(baseUrl);
        try {
            // Produces baseUrl?timestamp=<ms>&uid=<value>, with both values URL-encoded.
            // buildCollectInfo runs after "uid=" is already appended, so if it throws, the catch
            // below returns the URL as built up to that point.
            urlBuilder.append("?")
                    .append("timestamp").append("=").append(RequestHelper.urlEncode(System.currentTimeMillis() + "")).append("&")
                    .append("uid").append("=").append(RequestHelper.urlEncode(buildCollectInfo()));
        } catch (UnsupportedEncodingException e) {
            AdLog.error("[AD_DATAHANDLING]_#REQUEST#_" + TAG + "-createGetUrl方法-url-" + urlBuilder + "-UnsupportedEncodingException-", e);
        } catch (Exception e) {
            AdLog.error("[AD_DATAHANDLING]_#REQUEST#_" + TAG + "-createGetUrl方法-url-" + urlBuilder + "-Exception-", e);
        }
        return urlBuilder.toString();
    }

    /**
     * Gathers identifiers, device and network details, location and app info into one JSON object
     * and returns it encrypted. A JSONException yields an empty string, which leaves the uid
     * parameter empty.
     */
    public String buildCollectInfo() {
        String params = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("app", AdConfig.getApp());
            jsonObject.put("urs", AdConfig.getUrs());
            jsonObject.put("imei", DeviceInfo.getImei());
            jsonObject.put("device_id", AdConfig.getDeviceId());
            jsonObject.put("device_id0", AdConfig.getDeviceId0());

            WifiInfo info = DeviceInfo.getWifiInfo();
            if (info != null) {
                // The mac key is added only when Wi-Fi info exists, and ASMPrivacyUtil.isVirtual()
                // decides whether ASMPrivacyUtil's address is used instead of the one from
                // WifiInfo.
                jsonObject.put("mac", ASMPrivacyUtil.isVirtual() ? ASMPrivacyUtil.getMacAddress() : info.getMacAddress());
            }

            jsonObject.put("os", DeviceInfo.getBuildDisplay());
            jsonObject.put("os_ver", DeviceInfo.getOsVersion());
            jsonObject.put("company", DeviceInfo.getManufacturer());
            // Every ':' becomes 'x', so a value such as "1080:1920" would be sent as "1080x1920".
            jsonObject.put("scr_res", DeviceInfo.getScreenResolution().replace(":", "x"));
            jsonObject.put("agent_type", DeviceInfo.getDeviceType());

            // bssid is written only when both the Wi-Fi info and its BSSID are non-null.
            if (info != null) {
                if (info.getBSSID() != null) {
                    jsonObject.put("bssid", info.getBSSID());
                }
            }

            // The four location keys are sent together, and only when both longitude and latitude
            // are non-empty; otherwise none of them appears.
            if (!CommonUtils.isEmpty(AdConfig.getLongitude()) &&
                    !CommonUtils.isEmpty(AdConfig.getLatitude())) {
                jsonObject.put("la", AdConfig.getLatitude());
                jsonObject.put("lo", AdConfig.getLongitude());
                jsonObject.put("loa_type", AdConfig.getLocationType());
                jsonObject.put("gps_timestamp", AdConfig.getGpsTimestamp());
            }

            jsonObject.put("datype", "adsdk");
            jsonObject.put("uptime", RequestHelper.getTimestampMillis());
            jsonObject.put("persistedTime", AdConfig.getPersistedTime());
            jsonObject.put("appVer", AdManager.getAppVersion());
            jsonObject.put("appChannel", AdConfig.getAppChannel());
            jsonObject.put("sdkVersion", AdManager.getSdkVersion());
            // daid and daid0 come from the same call, with the flag false and true.
            jsonObject.put("daid", DeviceInfo.getTrackerDeviceId(false));
            jsonObject.put("daid0", DeviceInfo.getTrackerDeviceId(true));
            jsonObject.put("model", DeviceInfo.getModel());
            jsonObject.put("carrier", DeviceInfo.getCarrierCode());
            jsonObject.put("network_status", DeviceInfo.getNetworkType());
            jsonObject.put("language", DeviceInfo.getLanguage());
            jsonObject.put("country", DeviceInfo.getCountry());
            jsonObject.put("androidId", DeviceInfo.getAndroidId());
            jsonObject.put("mcc", DeviceInfo.getMcc());
            jsonObject.put("mnc", DeviceInfo.getMnc());
            jsonObject.put("province", AdConfig.getProvince());
            jsonObject.put("city", AdConfig.getCity());
            // Only JSONException is caught in this method, so any other failure during encryption
            // reaches the catch in buildGetUrl.
            params = AesEncryptor.encrypt(jsonObject.toString(), false);
        } catch (JSONException e) {
            AdLog.error("[AD_DATAHANDLING]_#BUILD#_" + TAG + "-getCollectIDs方法-JSONException-", e);
        }
        return params;
    }

    @Override
    AdResponse parseResponse(String data) {
        AdResponse resp = new AdResponse(0);
        try {
            // An empty body with HTTP 200 gives status 3. Otherwise result 0 means success (status
            // 1), -4 stays -4, and any other value, including a missing one, gives 0. This differs
            // from AdRequestTask, where result 0 gives status 0.
            if (CommonUtils.isEmpty(data) && connection.getResponseCode() == 200) {
                resp.status = 3;
            } else {
                JSONObject jsonObject = new JSONObject(data);
                int result = jsonObject.optInt("result", -1);
                if (result == 0) {
                    resp.status = 1;
                } else if (result == -4) {
                    resp.status = -4;
                } else {
                    resp.status = 0;
                }
            }
        } catch (JSONException e) {
            // Unparsable bodies, including an empty body with a non-200 code, give -3 with the
            // cause attached.
            resp.status = -3;
            resp.setError(e);
            AdLog.error("[AD_DATAHANDLING]_#RESPONSE#_" + TAG
                    + "-parseResponse方法-Json字符串-" + data + "-JSONException-", e);
        } catch (Exception e) {
            resp.status = -3;
            resp.setError(e);
            AdLog.error("[AD_DATAHANDLING]_#RESPONSE#_" + TAG
                    + "-parseResponse方法-Json字符串-" + data + "-Exception-", e);
        }
        return resp;
    }
}
