/*
 * Plain mutable bean for the ad slot being requested: category, location, app, channel, version,
 * region and a blacklist string. It does no validation. AdRequestBody.toJson reads each getter
 * when it builds the request, so values set after a toJson call only affect later calls.
 */
package com.netease.newad.bo;

/**
 * Each field is copied into the "adunit" object by AdRequestBody.toJson, with appChannel sent as
 * app_channel and appVersion as app_version. Fields left null are dropped from the JSON there.
 */
public class AdUnitInfo {
    private String category;
    private String location;
    private String app;
    private String appChannel;
    private String appVersion;
    /**
     * Province and city go into adunit as province and city, separate from the device's city_code.
     */
    private String province;//省
    private String city;//市
    /**
     * Held as one string and sent unchanged as blacklist; any list format inside it is left to the
     * caller.
     */
    private String blacklist;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getBlacklist() {
        return blacklist;
    }

    public void setBlacklist(String blacklist) {
        this.blacklist = blacklist;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }
}
