/*
 * Handles the result of a QR-code login check. After the base success handling, a response code of
 * 200 or 201 stores the response message in QRCodeSessionCache, keyed by the host object when it
 * is a String.
 */
package com.netease.loginapi.impl.callback.export;

import com.netease.loginapi.BaseCallback;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.library.vo.export.QRCodeSessionCache;
import com.netease.loginapi.library.vo.export.RQRCodeCheckLogin;
import com.netease.loginapi.util.Commons;

public class QRCodeCheckLoginCallback extends BaseCallback {
    @Override
    protected boolean interceptSuccess(Object data, URSAPIBuilder urs, int action, Object host) {
        // Returns false for every success.
        return false;
    }

    @Override
    public void onSuccess(Object data, URSHttp.AsyncCommsBuilder urs, int action, Object host) {
        // Exceptions from the base handling or from caching are swallowed, so a failure only
        // leaves the cache unchanged.
        try {
            super.onSuccess(data, urs, action, host);
            if (data instanceof RQRCodeCheckLogin) {
                RQRCodeCheckLogin res = (RQRCodeCheckLogin) data;
                if (Commons.inArray(res.getCode(), new int[]{200, 201})) {
                    String sk = res.getMessage();
                    // When host is not a String, nothing is cached.
                    if (host != null && host instanceof String) {
                        String qrUuid = (String) host;
                        QRCodeSessionCache.put(qrUuid, sk);
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
