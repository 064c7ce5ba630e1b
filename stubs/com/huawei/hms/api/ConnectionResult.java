// Stand-in for the Huawei HMS 2.x connection result.
package com.huawei.hms.api;

public class ConnectionResult {

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
