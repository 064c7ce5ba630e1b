/*
 * Requests ad slots for a category and location by POSTing a JSON body to API 1 and turns the
 * reply into an AdSlotResponse. BaseRequestTask.performRequest calls createRequest, and
 * ParamRequestTask then takes baseUrl as the URL and calls the buildBody here. buildBody combines
 * device data, ad-unit data and the three caller-supplied JSON values. The reply string then comes
 * back to parseResponse, and its status and AdLocation list reach the listener through
 * deliverResult. Category, location and extParam also feed getRequestInfo, which tags each log
 * line and is handed to the HTTP client.
 */
package com.netease.newad.request;

import com.netease.newad.AdLocation;
import com.netease.newad.AdManager;
import com.netease.newad.bo.AdDeviceInfo;
import com.netease.newad.bo.AdItem;
import com.netease.newad.bo.AdRequestBody;
import com.netease.newad.bo.AdUnitInfo;
import com.netease.newad.comm.net.AdRequest;
import com.netease.newad.config.AdConfig;
import com.netease.newad.device.AdLog;
import com.netease.newad.device.CommonUtils;
import com.netease.newad.device.DeviceInfo;
import com.netease.newad.device.RequestHelper;
import com.netease.newad.data.AdDataConverter;
import com.netease.newad.response.AdResponse;
import com.netease.newad.response.AdSlotResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdRequestTask extends ParamRequestTask {
    private static final String TAG = "com.netease.newad.e.d";

    private String category = "";
    private String location = "";
    private String province = "";
    private String city = "";
    /**
     * These three go into the body unchanged as ext param, signals and base station, and buildBody
     * sets them without null checks, so any of them may be null.
     */
    private JSONObject extParam;
    private JSONArray extList;
    private JSONObject extInfo;

    /**
     * A new body is built on each buildBody call, and only buildBody reads this field.
     */
    private AdRequestBody requestBody;

    /**
     * Fixes the task to POST against API 1 and to request type 1, which performRequest later
     * copies into the response with setCode. The strings are stored raw, and only province and
     * city are URL-encoded later.
     */
    public AdRequestTask(String category, String location, String province, String city, JSONObject extParam, JSONArray extList, JSONObject extinfo) {
        this.baseUrl = RequestHelper.getApiUrl(1);
        this.useGetUrl = false;
        this.requestType = 1;

        this.category = category;
        this.location = location;
        this.province = province;
        this.city = city;
        this.extParam = extParam;
        this.extList = extList;
        this.extInfo = extinfo;
    }

    @Override
    public AdRequest createRequest() {
        // Delegates to ParamRequestTask. Because useGetUrl is false, the result is baseUrl plus
        // the bytes from buildBody below, and the inherited params map is not read.
        return super.createRequest();
    }

    @Override
    AdResponse parseResponse(String data) {
        AdSlotResponse resp = new AdSlotResponse();
        try {
            AdLog.info("[AD_DATAHANDLING]_#RESPONSE#_" + TAG
                    + "-parseResponse方法-返回数据-" + data + "-从SSP服务器获取广告成功-请求信息-" + getRequestInfo() + "-TraceId-" + getTraceId() + "-SspReqId-" + getSspReqId());
            // An empty body with HTTP 200 counts as no fill (status 3). An empty body with any
            // other code falls through to new JSONObject, which throws, so the status becomes -3.
            // data is never null here, because performRequest turns a null reply into a network
            // error first.
            if (CommonUtils.isEmpty(data) && connection.getResponseCode() == 200) {
                resp.status = 3;
            } else {
                JSONObject jsonObject = new JSONObject(data);

                // A missing result or -1 maps to -3, -4 and -2 (the HTTP client's own failure reply)
                // keep their value, and 0 maps to 0. Any other value means ads follow and are parsed.
                int result = jsonObject.optInt("result", -1);
                if (result == -1) {
                    resp.status = -3;
                } else if (result == -4 || result == -2) {
                    resp.status = result;
                } else if (result == 0) {
                    resp.status = 0;
                } else {
                    // The store value becomes the response id, and optString gives an empty string
                    // when it is absent.
                    resp.setId(jsonObject.optString("store"));
                    JSONArray ads = jsonObject.optJSONArray("ads");
                    // Example: with result 1 and an ads array of three entries where the converter
                    // returns null for one, two AdLocations are kept and status is 1. Status is
                    // still 1 when every entry is rejected and the list is empty. A missing or
                    // empty ads array gives status 3.
                    if (ads != null && ads.length() > 0) {
                        List<AdLocation> adInfos = new ArrayList<AdLocation>();
                        for (int i = 0; i < ads.length(); i++) {
                            AdItem item = AdDataConverter.parseAdItem(ads.optJSONObject(i));
                            if (item != null) {
                                // Each location takes the category and location reported by the
                                // item itself, not the ones this task asked for.
                                adInfos.add(new AdLocation(item, item.getCategory(), item.getLocation()));
                            }
                        }
                        resp.status = 1;
                        resp.setLocations(adInfos);
                    } else {
                        resp.status = 3;
                    }
                }
            }
        } catch (JSONException e) {
            // Both catch paths give -3 with the cause attached, so a malformed body and an
            // unexpected failure look the same to the listener and differ only in the log.
            resp.status = -3;
            resp.setError(e);
            AdLog.error("[AD_DATAHANDLING]_#RESPONSE#_" + TAG
                    + "-parseResponse方法-Json字符串-" + data + "-请求信息-" + getRequestInfo() + "-TraceId-" + getTraceId()
                    + "-SspReqId-" + getSspReqId() + "-JSONException-", e);
        } catch (Exception e) {
            resp.status = -3;
            resp.setError(e);
            AdLog.error("[AD_DATAHANDLING]_#RESPONSE#_" + TAG
                    + "-parseResponse方法-Json字符串-" + data + "-请求信息-" + getRequestInfo() + "-TraceId-" + getTraceId()
                    + "-SspReqId-" + getSspReqId() + "-Exception-", e);
        }
        return resp;
    }

    @Override
    public byte[] buildBody() {
        // buildDevice and buildAdUnit return null when they fail, and that null is set on the body
        // as it is. getBytes uses the platform default charset.
        requestBody = new AdRequestBody();
        requestBody.setDeviceInfo(buildDevice());
        requestBody.setAdUnit(buildAdUnit(category, location, province, city));
        requestBody.setExtParam(extParam);
        requestBody.setSignals(extList);
        requestBody.setBaseStation(extInfo);

        return requestBody.toJson().getBytes();
    }

    //建立device包体
    private AdDeviceInfo buildDevice() {
        // Any exception while reading DeviceInfo or AdConfig drops the whole object, and the
        // method returns null instead of a partly filled device.
        try {
            AdDeviceInfo device = new AdDeviceInfo();
            device.setOs(AdConfig.os);
            device.setImei(DeviceInfo.getImei());
            device.setOaid(AdConfig.getOaid());
            device.setDeviceId(AdConfig.getDeviceId());
            device.setDeviceId0(AdConfig.getDeviceId0());
            device.setMac(DeviceInfo.getMacAddress());
            // udid and udid0 come from the same call, with the flag false and true.
            device.setUdid(DeviceInfo.getDeviceUniqueId(false));
            device.setUdid0(DeviceInfo.getDeviceUniqueId(true));
            device.setNetworkStatus(DeviceInfo.getNetworkType());
            // The screen resolution is sent as returned, while DeviceInfoRequestTask swaps ':' for
            // 'x'.
            device.setDq(DeviceInfo.getScreenResolution());
            device.setIsp(DeviceInfo.getCarrierCode());
            device.setDt(DeviceInfo.getDeviceModel());
            device.setMcc(DeviceInfo.getMcc());
            device.setLongitude(AdConfig.getLongitude());
            device.setLatitude(AdConfig.getLatitude());
            device.setLocationType(AdConfig.getLocationType());
            device.setCityCode(AdConfig.getCityCode());
            device.setOsv(DeviceInfo.getOsVersion());
            device.setImsi(DeviceInfo.getImsi());
            return device;
        } catch (Exception e) {
            AdLog.error("[AD_DATAHANDLING]_#BUILD#_" + TAG + "-buildDevice方法-Exception-", e);
        }
        return null;
    }

    //建立adunit包体
    private AdUnitInfo buildAdUnit(String category, String location, String province, String city) {
        // As with buildDevice, an exception outside the inner encoding block returns null instead
        // of a partial unit.
        try {
            AdUnitInfo adunit = new AdUnitInfo();
            adunit.setApp(AdConfig.getApp());
            adunit.setCategory(category);
            adunit.setLocation(location);
            adunit.setAppVersion(AdManager.getAppVersion());
            adunit.setBlacklist(AdConfig.getBlacklist());
            adunit.setAppChannel(AdConfig.getAppChannel());
            // An encoding failure is caught here, so the unit is still returned with province and
            // city left unset. A null or empty value becomes an empty string, and "Hong Kong" for
            // example encodes to "Hong+Kong".
            try {
                adunit.setProvince(URLEncoder.encode(CommonUtils.isEmpty(province) ? "" : province, "utf-8"));
                adunit.setCity(URLEncoder.encode(CommonUtils.isEmpty(city) ? "" : city, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                AdLog.error("[AD_DATAHANDLING]_#BUILD#_" + TAG + "-buildAdunit方法-UnsupportedEncodingException-", e);
            }
            return adunit;
        } catch (Exception e) {
            AdLog.error("[AD_DATAHANDLING]_#BUILD#_" + TAG + "-buildAdunit方法-Exception-", e);
        }
        return null;
    }

    /**
     * Returns the text of extParam, or an empty string when it is null, for use by getRequestInfo.
     */
    private String getExtParamString() {
        String ext = "";
        if (extParam != null) {
            ext = extParam.toString();
        }
        return ext;
    }

    @Override
    protected AdResponse performRequest(Void... params) {
        // The base class does the request and the parse, and this adds one log line on the
        // background thread after it returns.
        AdResponse response = super.performRequest(params);
        AdLog.info("[AD_DATAHANDLING]_#RESPONSE#_" + TAG + "-doInBackground-" + getRequestInfo());
        return response;
    }

    @Override
    protected String getRequestInfo() {
        // Example: category "a", location "b" and no extParam give
        // "|Category=a|Location=b|ExtParam=".
        return "|Category=" + category + "|Location=" + location + "|ExtParam=" + getExtParamString();
    }
}
