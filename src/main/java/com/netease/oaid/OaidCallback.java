/*
 * Callback interface through which OAID lookups deliver their result string.
 */
package com.netease.oaid;

public interface OaidCallback {
    void onOaidResult(String oaid);
}
