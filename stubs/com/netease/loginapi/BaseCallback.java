// Stand-in for the URS sign-in SDK: base handler of a request's answer. A success that the subclass does
// not intercept goes to the request's URSAPICallback.
package com.netease.loginapi;

import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.http.URSHttp;

public class BaseCallback {
    protected boolean interceptSuccess(Object data, URSAPIBuilder urs, int action, Object host) {
        return false;
    }

    public void onSuccess(Object data, URSHttp.AsyncCommsBuilder urs, int action, Object host) {
        if (urs != null && !interceptSuccess(data, URSdk.customize(urs.callback), action, host) && urs.callback != null) {
            urs.callback.onSuccess(urs.api, data, host);
        }
    }
}
