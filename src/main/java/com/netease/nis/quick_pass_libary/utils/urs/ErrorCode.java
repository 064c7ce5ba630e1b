package com.netease.nis.quick_pass_libary.utils.urs;

/**
 * Codes QuickPass reports; any other code comes from the operator or the server.
 */
public interface ErrorCode {
    int SUCCESS = 200;
    int PARAM_ERROR = -3;
    int REQUEST_FAILED = -4;
    int TIMEOUT = -5;
    int NETWORK_NOT_SUPPORTED = -6;
}
