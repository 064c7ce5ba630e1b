/*
 * Serializable holder for an ad label's title and icon, with plain getters and setters; both are
 * null until set.
 */
package com.netease.newad.bo;

import java.io.Serializable;

/**
 * 广告标签
 */
public class LabelBean implements Serializable {

    private static final long serialVersionUID = 6264720932611570951L;

    private String title;

    private String icon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
