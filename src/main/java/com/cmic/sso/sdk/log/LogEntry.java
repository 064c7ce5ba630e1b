/*
 * Collects the fields of one login attempt under fixed JSON keys in a single JSONObject, which
 * toJson hands out for serialising, for example as a JSON body such as LogUploader posts.
 */
package com.cmic.sso.sdk.log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log record of one login attempt.
 */
public class LogEntry {
    /**
     * toJson returns this same object, so a setter called later also changes JSON that was already
     * handed out.
     */
    private final JSONObject json = new JSONObject();

    /**
     * Passing null removes the key, and JSONException is dropped, so a setter never throws.
     */
    private void set(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignore) {
        }
    }

    public void setImei(String imei) { set("imei", imei); }

    public void setNetworkType(String networkType) { set("networkType", networkType); }

    public void setLoginMethod(String loginMethod) { set("loginMethod", loginMethod); }

    public void setInterfaceType(String interfaceType) { set("interfaceType", interfaceType); }

    /**
     * The key is "appid" in lower case, unlike the method name.
     */
    public void setAppId(String appId) { set("appid", appId); }

    public void setTraceId(String traceId) { set("traceId", traceId); }

    public void setOperatorType(String operatorType) { set("operatorType", operatorType); }

    public void setModel(String model) { set("model", model); }

    public void setOsVersion(String osVersion) { set("osVersion", osVersion); }

    /**
     * The keys "starttime" and "endtime" are all lower case.
     */
    public void setStartTime(String startTime) { set("starttime", startTime); }

    public void setEndTime(String endTime) { set("endtime", endTime); }

    public void setSdkVersion(String sdkVersion) { set("sdkVersion", sdkVersion); }

    public void setResult(JSONObject result) { set("result", result); }

    public void setExtra(JSONObject extra) { set("extra", extra); }

    public JSONObject toJson() {
        return json;
    }
}
