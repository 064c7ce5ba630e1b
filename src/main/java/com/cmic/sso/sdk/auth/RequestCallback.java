package com.cmic.sso.sdk.auth;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * Completion of a TokenRequest: the gateway's code and text, the request params and its reply.
 */
public interface RequestCallback {
    void onComplete(String resultCode, String resultMsg, Bundle result, JSONObject json);
}
