package com.netease.newad.bo;

/**
 * No constructor arguments or setters. The fields are package-private, so only code in this
 * package can fill them; otherwise both stay null.
 */
public class TagValue {
    String tag;
    String value;

    public String getTag() {
        return tag;
    }

    public String getValue() {
        return value;
    }
}
