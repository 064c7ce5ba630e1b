// Stand-in for the URS sign-in SDK: the answer of one request.
package com.netease.loginapi.expose;

public interface URSAPICallback {
    void onSuccess(URSAPI ursapi, Object data, Object extra);

    void onError(URSAPI ursapi, int type, int code, Object data, Object extra);
}
