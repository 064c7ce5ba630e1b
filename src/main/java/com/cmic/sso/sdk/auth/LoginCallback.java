package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

/**
 * Result of AuthnHelper.getToken: "resultCode", "resultDesc" and, on success, "token".
 */
public interface LoginCallback {
    void onResult(JSONObject result);
}
