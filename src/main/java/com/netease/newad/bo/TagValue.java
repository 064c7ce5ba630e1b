package com.netease.newad.bo;

/**
 * GDT conversion ids: tag is the action id, value the click id.
 */
public class TagValue {
    String tag;
    String value;

    public TagValue(String tag, String value) {
        this.tag = tag;
        this.value = value;
    }

    public String getTag() {
        return tag;
    }

    public String getValue() {
        return value;
    }
}
