/*
 * Logs through Android Log under one fixed tag, gated by the SDK log level.
 */
package com.netease.push.newpush.util;

import android.util.Log;

import com.netease.push.newpush.PushSdk;

/**
 * 日志工具
 */
public class Logger {

    public static void info(String tag, String info) {
        // Info needs a level below Log.INFO and errors one below Log.ERROR. A level of Log.INFO
        // therefore drops info but keeps errors.
        if (PushSdk.getInstance().getLogLevel() < Log.INFO) {
            Log.i("NTESPushSDK", "[" + tag + "] " + info);
        }
    }

    public static void error(String tag, String error) {
        if (PushSdk.getInstance().getLogLevel() < Log.ERROR) {
            Log.e("NTESPushSDK", "[" + tag + "] " + error);
        }
    }
}
