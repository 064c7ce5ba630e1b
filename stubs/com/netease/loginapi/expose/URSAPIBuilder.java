// Stand-in for the URS sign-in SDK: builds the request API that answers on the given callback.
package com.netease.loginapi.expose;

import com.netease.loginapi.INELoginAPI;
import com.netease.loginapi.URSService;

public class URSAPIBuilder {
    private final URSAPICallback callback;

    public URSAPIBuilder(URSAPICallback callback) {
        this.callback = callback;
    }

    public INELoginAPI build() {
        return new URSService(callback);
    }
}
