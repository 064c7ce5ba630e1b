package com.cmic.sso.sdk.auth;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the result handed to LoginCallback. The keys of json are kept at the top level and
 * resultCode / resultDesc are set over them, so building again from its own output changes nothing.
 */
public class ResultBuilder {

    public static JSONObject build(String resultCode, String resultMsg, Bundle params, JSONObject json) {
        JSONObject result = new JSONObject();
        try {
            if (json != null) {
                result = new JSONObject(json.toString());
            }
            result.put("resultCode", resultCode);
            result.put("resultDesc", resultMsg);
            if (params != null && params.getString("traceId") != null) {
                result.put("traceId", params.getString("traceId"));
            }
        } catch (JSONException ignore) {
        }
        return result;
    }
}
