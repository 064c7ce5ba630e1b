package com.netease.galaxy;

import android.content.Context;

import java.util.Map;

/**
 * Public face of the analytics SDK; every call is handed on to the core j.
 */
public class Galaxy {
    public static String getDeviceId(Context context) {
        return j.a(context);
    }

    public static void setAccount(String account) {
        j.a(account);
    }

    public static void start() {
        j.g();
    }

    public static void stop() {
        j.b();
    }

    public static boolean isStopped() {
        return j.stopped;
    }

    public static void event(String eventId, Map<String, Object> kv) {
        j.a(eventId, kv);
    }

    public static String getAppKey() {
        return j.e();
    }
}
