package com.netease.newad.bo;

/**
 * One Wi-Fi scan result for the ad request's "signals": label is the BSSID, message the SSID and
 * count the signal level in dBm. The field names are the JSON keys (AdDataConverter.toJsonObject
 * reads them by reflection). Label and message start empty and count starts at 0.
 */
public class WifiSignal {

    private String label = "";

    private String message = "";

    private int count = 0;

    public WifiSignal() {}

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
