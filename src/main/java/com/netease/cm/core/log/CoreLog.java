package com.netease.cm.core.log;

/** Core library log; same output as {@link Logger}. */
public class CoreLog {

    public static void log(String tag, String msg) {
        Logger.log(tag, msg);
    }
}
