/*
 * Forwards debug, info and error messages straight to android.util.Log with no level filtering.
 */
package com.cmic.sso.sdk.util;

import android.util.Log;

/**
 * SDK log through android.util.Log.
 */
public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
