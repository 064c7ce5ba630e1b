package com.netease.galaxy;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.util.regex.Pattern;

/**
 * Network facts for the upload and its log.
 */
public class NetworkHelper {
    private static final Pattern IP = Pattern.compile("[0-9.]+|\\[?[0-9a-fA-F:]*:[0-9a-fA-F:]*]?");

    /** True when the upload URL names an IP address, so the Host header must carry the domain. */
    public static boolean needsHostHeader() {
        String host = Uri.parse(GalaxyConfig.serverUrl()).getHost();
        return host != null && IP.matcher(host).matches();
    }

    /** "wifi", "mobile", "other" or "none". */
    public static String networkInfo() {
        Context context = GalaxyCore.context;
        if (context == null) {
            return "none";
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "wifi";
                case ConnectivityManager.TYPE_MOBILE:
                    return "mobile";
                default:
                    return "other";
            }
        } catch (SecurityException e) {
            return "none";
        }
    }
}
