// Stand-in for the URS sign-in SDK's HTTP status line.
package com.netease.urs.android.http;

public class StatusLine {
    private final int statusCode;

    public StatusLine(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
