// Stand-in for the Huawei HMS 2.x connection result.
package com.huawei.hms.api;

public class ConnectionResult {

    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }
}
