// Stand-in for the URS sign-in SDK: the app id and key that requestInitMobApp got.
package com.netease.loginapi;

public class NEConfig {
    static String id;
    static String key;

    public static String getId() {
        return id;
    }

    public static String getKey() {
        return key;
    }
}
