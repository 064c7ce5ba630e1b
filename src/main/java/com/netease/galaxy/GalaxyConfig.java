package com.netease.galaxy;

import android.text.TextUtils;

/**
 * Settings read by the upload: the user agent from the app's config, and the upload URL from
 * the config or else the system property "galaxy.server".
 */
public class GalaxyConfig {
    public static final String DEFAULT_SERVER = "https://m.analytics.example/galaxy/upload";

    public static String userAgent() {
        GalaxyConfigProvider config = GalaxyCore.config;
        return config == null ? null : config.getUserAgent();
    }

    public static String serverUrl() {
        GalaxyConfigProvider config = GalaxyCore.config;
        String url = config == null ? null : config.getServerUrl();
        return TextUtils.isEmpty(url) ? System.getProperty("galaxy.server", DEFAULT_SERVER) : url;
    }
}
