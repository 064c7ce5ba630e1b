package com.netease.galaxy;

import android.content.Context;

import java.util.Map;

/**
 * Configuration the app hands to GalaxyCore.init(Context, boolean, GalaxyConfigProvider).
 */
public interface GalaxyConfigProvider {
    /** Upload interval in milliseconds; zero or below keeps the SDK default. */
    long getSendInterval();

    /** Value of a setting such as "APPKEY" or "Channel". */
    String getSetting(Context context, String key);

    /** Debug mode. */
    boolean isDebug();

    /** User-Agent of the upload requests. */
    String getUserAgent();

    /** Upload URL; null or empty keeps GalaxyConfig's setting. */
    String getServerUrl();

    /** Called once at init. */
    void onInit(Context context);

    /** Adds the app's own fields to every event record. */
    void addEventFields(Context context, Map<String, Object> map);
}
