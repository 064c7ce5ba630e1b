package com.netease.nis.quick_pass_libary;

/**
 * Result of QuickPass.getMobileToken: the encrypted token, or an error code (see ErrorCode) and text.
 */
public interface TokenCallback {
    void onSuccess(String token);

    void onError(int code, String msg);
}
