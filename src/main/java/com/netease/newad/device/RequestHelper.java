package com.netease.newad.device;

import com.netease.newad.config.AdConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Ad API addresses and request helpers. The API base is a setting: the system property
 * "newad.api" (e.g. "http://127.0.0.1:8080/api") replaces the default base.
 */
public class RequestHelper {
    public static final String API_PROPERTY = "newad.api";
    private static final String DEFAULT_API = "https://ad.example/api";

    /**
     * 1 ad request (POST), 2 device-ID report (GET), 11 preload (GET), 12 lazy preload with zips (GET).
     */
    public static String getApiUrl(int type) {
        String base = System.getProperty(API_PROPERTY, DEFAULT_API);
        switch (type) {
            case 1:
                return base + "/ad";
            case 2:
                return base + "/collect";
            case 11:
                return base + "/preload";
            case 12:
                return base + "/preload/lazy";
            default:
                return base;
        }
    }

    /** UTF-8 form encoding; null gives "". */
    public static String urlEncode(String value) throws UnsupportedEncodingException {
        return value == null ? "" : URLEncoder.encode(value, "utf-8");
    }

    public static String aesEncrypt(String value) {
        return AesEncryptor.encrypt(value, false);
    }

    /** A fresh request id followed by its MD5 signature with the app secret: "id.sign". */
    public static String buildSignedId() {
        String id = buildRequestId(UUID.randomUUID().toString());
        return id + "." + CommonUtils.md5(id + AdConfig.getSecret());
    }

    /** 32 hex characters derived from the seed, the time and a random number. */
    public static String buildRequestId(String seed) {
        return CommonUtils.md5(seed + System.currentTimeMillis() + Math.random());
    }

    public static long getTimestampMillis() {
        return System.currentTimeMillis();
    }
}
