package com.cmic.sso.sdk;

/**
 * SDK-wide state and the addresses of the China Mobile gateway (settings: system properties
 * "cmic.token.url" and "cmic.log.url", or the fields themselves).
 */
public class SdkSettings {
    /** False while a token request runs; TokenRequest sets it when the request has ended. */
    public static volatile boolean requestFinished = true;

    public static String tokenUrl = System.getProperty("cmic.token.url", "https://cmic-gateway.example/api/getToken");

    public static String logUrl = System.getProperty("cmic.log.url", "https://cmic-gateway.example/log/upload");
}
