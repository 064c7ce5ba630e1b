package com.netease.nis.quick_pass_libary.utils.urs;

/**
 * URS endpoints of the quick pass service, on host (setting: QuickPass.setUrsHost or the system
 * property "quickpass.urs.host").
 */
public enum UrsConfig {
    PRE_DATA("/quickpass/v1/preCheck"),
    REPORT("/quickpass/v1/report");

    public static String host = System.getProperty("quickpass.urs.host", "https://quickpass-urs.example");

    /** Key of the quick pass account: signs the URS requests and encrypts the tokens handed out. */
    public static final String ACCOUNT_KEY = "quickpass";

    private final String path;

    UrsConfig(String path) {
        this.path = path;
    }

    public String getUrl() {
        return host + path;
    }
}
