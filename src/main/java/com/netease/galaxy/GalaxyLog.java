package com.netease.galaxy;

import android.util.Log;

/**
 * SDK log; debug lines are written only after GalaxyCore.setLogEnabled(true).
 */
public class GalaxyLog {
    static volatile boolean enabled = false;

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
