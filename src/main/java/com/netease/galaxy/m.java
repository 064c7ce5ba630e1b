package com.netease.galaxy;

import android.content.Context;

import java.util.Map;

/**
 * Configuration the app hands to GalaxyCore.init(Context, boolean, m).
 */
public interface m {
    /** Upload interval in milliseconds; zero or below keeps the SDK default. */
    long a();

    /** Value of a setting such as "APPKEY" or "Channel". */
    String a(Context context, String key);

    /** Debug mode. */
    boolean b();

    /** User-Agent of the upload requests. */
    String c();

    /** Upload URL; null or empty keeps GalaxyConfig's setting. */
    String d();

    /** Called once at init. */
    void a(Context context);

    /** Adds the app's own fields to every event record. */
    void a(Context context, Map<String, Object> map);
}
