/*
 * Holds one OkHttpClient, created when the class loads, with 15-second connect, read and write
 * timeouts and a LogInterceptor that logs bodies. Every caller of client() gets that same
 * instance.
 */
package com.netease.galaxy.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * call okhttpclient from this class
 *
 */
public class OkHttpHolder {

    private static OkHttpHolder INSTANCE = new OkHttpHolder();
    private OkHttpClient client;

    private OkHttpHolder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15000, TimeUnit.MILLISECONDS);
        builder.readTimeout(15000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(15000, TimeUnit.MILLISECONDS);
        builder.addInterceptor(new LogInterceptor("ACME GALAXY NET", true));
        client = builder.build();
    }

    public static OkHttpClient client() {
        return INSTANCE.client;
    }
}
