package com.netease.newad.bo;

/**
 * Label and message start empty and count starts at 0. Only count can be read back.
 */
public class RetryState {

    private String label = "";

    private String message = "";

    private int count = 0;

    public RetryState() {}

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
