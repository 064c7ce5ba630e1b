/*
 * Assembles the JSON body of an ad request. Callers set the device info, ad unit, optional
 * ext_param, base-station object and Wi-Fi signal array, then call toJson. toJson adds the SDK
 * version and config values from AdManager and AdConfig, and nests device and adunit objects built
 * from AdDeviceInfo and AdUnitInfo. Each optional part is added only when present, and the result
 * is either the complete string or null.
 */
package com.netease.newad.bo;

import com.netease.newad.AdManager;
import com.netease.newad.config.AdConfig;
import com.netease.newad.device.AdLog;
import com.netease.newad.device.RequestHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdRequestBody {

    private static final String TAG = "com.netease.newad.bo.c";
    private AdDeviceInfo deviceInfo;
    private AdUnitInfo adUnit;
    /**
     * Passed through unchanged under ext_param; toJson leaves the key out when this is null.
     */
    private JSONObject extParam;
    private JSONArray signals = null;
    private JSONObject baseStation = null;

    public void setSignals(JSONArray signals) {
        this.signals = signals;
    }

    public JSONArray getSignals() {
        return signals;
    }

    public void setBaseStation(JSONObject baseStation) {
        this.baseStation = baseStation;
    }

    public JSONObject getBaseStation() {
        return baseStation;
    }

    public AdDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(AdDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public AdUnitInfo getAdUnit() {
        return adUnit;
    }

    public void setAdUnit(AdUnitInfo adUnit) {
        this.adUnit = adUnit;
    }

    public JSONObject getExtParam() {
        return extParam;
    }

    public void setExtParam(JSONObject extParam) {
        this.extParam = extParam;
    }

    /**
     * Builds a fresh JSONObject on every call, so setters applied between calls change the next
     * result. Any exception, including one from RequestHelper or AdConfig, is logged and makes the
     * whole result null rather than a partial body, so callers must handle null.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("version",AdManager.getSdkVersion());
            jsonObject.put("is_test", AdConfig.getIsTest());
            // The URS value is URL-encoded first, and the encoded text is then passed to
            // RequestHelper.aesEncrypt, so the encrypted value covers the encoded form.
            jsonObject.put("urs", RequestHelper.aesEncrypt(RequestHelper.urlEncode(AdConfig.getUrs())));
            jsonObject.put("store", AdConfig.getStore());
            jsonObject.put("rec", AdConfig.getRec());
            if (getExtParam() != null) {
                jsonObject.put("ext_param", getExtParam());
            }
            //组装device
            if (getDeviceInfo() != null) {
                // These keys are the names the request actually sends; renaming one changes the
                // request, so keep them in step with the AdDeviceInfo fields.
                JSONObject deviceJson = new JSONObject();
                deviceJson.put("os", getDeviceInfo().getOs());
                deviceJson.put("imei", getDeviceInfo().getImei());
                deviceJson.put("oaid", getDeviceInfo().getOaid());
                deviceJson.put("device_id", getDeviceInfo().getDeviceId());
                deviceJson.put("device_id0", getDeviceInfo().getDeviceId0());
                deviceJson.put("mac", getDeviceInfo().getMac());
                deviceJson.put("udid", getDeviceInfo().getUdid());
                deviceJson.put("udid0", getDeviceInfo().getUdid0());
                deviceJson.put("network_status", getDeviceInfo().getNetworkStatus());
                deviceJson.put("dq", getDeviceInfo().getDq());
                deviceJson.put("isp", getDeviceInfo().getIsp());
                deviceJson.put("dt", getDeviceInfo().getDt());
                deviceJson.put("mcc", getDeviceInfo().getMcc());
                deviceJson.put("longitude", getDeviceInfo().getLongitude());
                deviceJson.put("latitude", getDeviceInfo().getLatitude());
                deviceJson.put("location_type", getDeviceInfo().getLocationType());
                deviceJson.put("city_code", getDeviceInfo().getCityCode());
                deviceJson.put("osv", getDeviceInfo().getOsv());
                deviceJson.put("imsi", getDeviceInfo().getImsi());

                jsonObject.put("device", deviceJson);
            }
            //组装adunit
            if (getAdUnit() != null) {
                JSONObject adunitJson = new JSONObject();
                adunitJson.put("category", getAdUnit().getCategory());
                adunitJson.put("location", getAdUnit().getLocation());
                adunitJson.put("app", getAdUnit().getApp());
                adunitJson.put("app_channel", getAdUnit().getAppChannel());
                adunitJson.put("app_version", getAdUnit().getAppVersion());
                adunitJson.put("province", getAdUnit().getProvince());
                adunitJson.put("city", getAdUnit().getCity());
                adunitJson.put("blacklist", getAdUnit().getBlacklist());

                jsonObject.put("adunit", adunitJson);
            }
            //组装base_station
            if (getBaseStation() != null) {
                jsonObject.put("base_station", getBaseStation());
            }else {
                AdLog.error("[AD_DATAHANDLING]_#BUILD#_" +TAG+"-toJson方法-不具备蜂窝网络设置或设置不捕获基站信息。");
            }
            //组装signals
            if (getSignals() != null && getSignals().length() > 0) {
                jsonObject.put("signals",getSignals());
            }else {
                AdLog.error("[AD_DATAHANDLING]_#BUILD#_" +TAG+"-toJson方法-关闭wifi网络设置或设置不捕获wifi信息。");
            }

        } catch (JSONException e) {
            AdLog.error("[AD_DATAHANDLING]_#BUILD#_" +TAG+"-toJson方法-JSONException-", e);
            return null;
        } catch (Exception e) {
            AdLog.error("[AD_DATAHANDLING]_#BUILD#_" +TAG+"-toJson方法-Exception-", e);
            return null;
        }
        return jsonObject.toString();
    }


}
