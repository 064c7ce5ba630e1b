/*
 * Gives apps a small static analytics API over GalaxyCore, so GalaxyCore's state and its
 * init-then-start order apply here too.
 */
package com.netease.galaxy;

import android.content.Context;

import java.util.Map;

/**
 * Public face of the analytics SDK; every call is handed on to GalaxyCore.
 */
public class Galaxy {
    /**
     * Returns "" when the given context is null and init has not set one.
     */
    public static String getDeviceId(Context context) {
        return GalaxyCore.getDeviceId(context);
    }

    public static void setAccount(String account) {
        GalaxyCore.setAccount(account);
    }

    public static void start() {
        GalaxyCore.start();
    }

    public static void stop() {
        GalaxyCore.stop();
    }

    /**
     * True until start() runs, and again after stop().
     */
    public static boolean isStopped() {
        return GalaxyCore.stopped;
    }

    /**
     * kv may be null; events recorded before start carry an empty session id.
     */
    public static void event(String eventId, Map<String, Object> kv) {
        GalaxyCore.event(eventId, kv);
    }

    public static String getAppKey() {
        return GalaxyCore.getAppKey();
    }
}
