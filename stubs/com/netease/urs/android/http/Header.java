// Stand-in for the URS sign-in SDK's HTTP header (its value is kept).
package com.netease.urs.android.http;

public class Header {
    private final String value;

    public Header(String name, String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
