/*
 * Holds the pixel size of an ad view and the coordinates where a touch went down and came up, as
 * plain serializable values set and read through paired accessors with no range or consistency
 * checks.
 */
package com.netease.newad.view;

import java.io.Serializable;

public class ClickInfo implements Serializable {
    /**
     * Fixed serialization id, so serialized instances stay readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 9152037594087296516L;

    private int mAdWidth;
    private int mAdHeight;

    /**
     * Down and up points are stored independently; nothing here ties them to each other or to the
     * width and height.
     */
    private int mDownX;
    private int mDownY;
    private int mUpX;
    private int mUpY;

    public int getAdWidth() {
        return mAdWidth;
    }

    public void setAdWidth(int adWidth) {
        this.mAdWidth = adWidth;
    }
    public int getAdHeight() {
        return mAdHeight;
    }

    public void setAdHeight(int adHeight) {
        this.mAdHeight = adHeight;
    }

    public int getDownX() {
        return mDownX;
    }

    public void setDownX(int downX) {
        this.mDownX = downX;
    }

    public int getDownY() {
        return mDownY;
    }

    public void setDownY(int downY) {
        this.mDownY = downY;
    }

    public int getUpX() {
        return mUpX;
    }

    public void setUpX(int upX) {
        this.mUpX = upX;
    }

    public int getUpY() {
        return mUpY;
    }

    public void setUpY(int upY) {
        this.mUpY = upY;
    }


}
