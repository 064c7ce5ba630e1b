/*
 * init must run first: it stores the test flag and the application context, then stamps the
 * first-run time in the preferences store. The setters fill static fields that request builders
 * read, such as urs and store in AdRequestBody.toJson. get and put reach a SharedPreferences file
 * through prefs, which falls back to AdManager's context when init has not run. getConfigInfo
 * joins the identity and tracking values into one log line.
 */
package com.netease.newad.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.newad.AdManager;
import com.netease.newad.cache.AdCacheUtils;

/**
 * SDK-wide settings, all static: values handed over by AdManager.init and the setters, plus a small
 * key/value store kept in the SDK's SharedPreferences.
 */
public class AdConfig {
    /**
     * This is the default preferences file, used whenever get or put receives a null file name.
     */
    private static final String PREFS = "ad_sdk_config";

    /**
     * Set by init, but public and not final, so other code can read or replace it.
     */
    public static Context context;
    public static String os = "android";

    private static boolean isTest;
    private static String appId;
    private static String urs;
    private static String channel;
    private static String trackingAppId;
    private static String trackingSlotId;
    private static int trackingType;
    private static String trackingPkg;
    private static String deviceId;
    private static String secret;
    private static String oaid;
    private static String userAgent;
    /** "store" of the latest ad reply, sent back with the next ad request. */
    private static String store;
    private static String rec;
    private static String blacklist;
    private static String longitude;
    private static String latitude;
    private static int locationType;
    private static String cityCode;
    private static long gpsTimestamp;
    private static String province;
    private static String city;
    private static String customCacheDir;
    private static String strategyType = "1";

    /**
     * The flag is the host's test switch (sent as "is_test").
     */
    public static void init(boolean test, Context ctx) {
        isTest = test;
        // The application context is preferred so that a short-lived Activity passed in is not
        // held by this static field; if the application context is null, ctx itself is kept.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        // get returns "" for a missing key, so the timestamp is written only on the first init
        // against this store and later calls keep it. This must follow the context assignment,
        // because prefs reads context.
        if (get(null, "ad_persisted_time").isEmpty()) {
            put(null, "ad_persisted_time", Long.toString(System.currentTimeMillis()));
        }
    }

    public static boolean getIsTest() {
        return isTest;
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static String getAppId() {
        return appId;
    }

    /**
     * Alias of getAppId; both read the same field.
     */
    public static String getApp() {
        return appId;
    }

    public static void setUrs(String value) {
        urs = value;
    }

    public static String getUrs() {
        return urs;
    }

    public static void setChannel(String value) {
        channel = value;
    }

    public static String getAppChannel() {
        return channel;
    }

    /**
     * In this class these values are read back only by getConfigInfo.
     */
    public static void setTrackingInfo(String appId, String slotId, int type, String pkg) {
        trackingAppId = appId;
        trackingSlotId = slotId;
        trackingType = type;
        trackingPkg = pkg;
    }

    public static void setDeviceId(String id) {
        deviceId = id;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    /** MD5 form of the device id (null while none is set). */
    public static String getDeviceId0() {
        // An empty id is treated like null, so "" is never hashed.
        return deviceId == null || deviceId.isEmpty() ? null : com.netease.newad.device.CommonUtils.md5(deviceId);
    }

    public static void setSecret(String value) {
        secret = value;
    }

    public static String getSecret() {
        // Never returns null: an unset secret reads as "".
        return secret == null ? "" : secret;
    }

    public static void setOaid(String value) {
        oaid = value;
    }

    public static String getOaid() {
        return oaid;
    }

    public static void setUserAgent(String value) {
        userAgent = value;
    }

    public static String getUserAgent() {
        return userAgent;
    }

    private static SharedPreferences prefs(String file) {
        // Falls back to AdManager's context when init has not run yet; if that is also null,
        // getSharedPreferences throws a NullPointerException.
        Context ctx = context != null ? context : AdManager.getInstance().getContext();
        return ctx.getSharedPreferences(file == null ? PREFS : file, Context.MODE_PRIVATE);
    }

    /** Stored value, or "" when absent; file null means the SDK's own store. */
    public static String get(String file, String key) {
        return prefs(file).getString(key, "");
    }

    public static void put(String file, String key, String value) {
        // apply writes asynchronously: get sees the value at once through the in-memory cache, but
        // it may reach disk later.
        prefs(file).edit().putString(key, value).apply();
    }

    public static void setStore(String value) {
        store = value;
    }

    public static String getStore() {
        return store;
    }

    public static String getRec() {
        return rec;
    }

    public static String getBlacklist() {
        return blacklist;
    }

    public static String getLongitude() {
        return longitude;
    }

    public static String getLatitude() {
        return latitude;
    }

    public static int getLocationType() {
        return locationType;
    }

    public static String getCityCode() {
        return cityCode;
    }

    public static long getGpsTimestamp() {
        return gpsTimestamp;
    }

    public static String getProvince() {
        return province;
    }

    public static String getCity() {
        return city;
    }

    /** Time (ms) the SDK first ran on this install, kept by init. */
    public static String getPersistedTime() {
        // Reads "" while init has not yet stored the timestamp.
        return get(null, "ad_persisted_time");
    }

    public static String getCustomCacheDir() {
        return customCacheDir;
    }

    public static String getStrategyType() {
        return strategyType;
    }

    public static String getLogDir() {
        return AdCacheUtils.getLogDirPath();
    }

    public static String getConfigInfo() {
        // Tracking values are joined with "/" in the order app id, slot id, type, package; unset
        // strings print as null.
        return "AdConfig: app=" + appId + " channel=" + channel + " appVersion=" + AdManager.getAppVersion()
                + " sdkVersion=" + AdManager.getSdkVersion() + " isTest=" + isTest + " tracking=" + trackingAppId
                + "/" + trackingSlotId + "/" + trackingType + "/" + trackingPkg;
    }
}
