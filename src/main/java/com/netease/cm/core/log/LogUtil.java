package com.netease.cm.core.log;

import android.util.Log;

/** Log helper: errors are always written. */
public class LogUtil {

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
