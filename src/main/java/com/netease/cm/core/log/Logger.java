package com.netease.cm.core.log;

import android.content.Context;
import android.util.Log;

/** Core logger: debug messages are written only when initialised with debug on. */
public class Logger {

    private static boolean sDebug;

    public static void init(boolean debug, Context context) {
        sDebug = debug;
    }

    public static void log(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, msg);
        }
    }
}
