/*
 * Mutable bean that carries one device's identifiers, network details, location and OS version
 * into an ad request. Callers fill it through the setters and hand it to
 * AdRequestBody.setDeviceInfo, and AdRequestBody.toJson then reads each getter once while building
 * the request. No field is checked or converted here, so whatever a setter receives is what gets
 * sent.
 */
package com.netease.newad.bo;

/**
 * Holder for device fields. AdRequestBody.toJson writes each one into "device" under snake_case keys,
 * for example deviceId0 as device_id0, networkStatus as network_status and cityCode as city_code.
 * String fields left null are omitted there.
 */
public class AdDeviceInfo {
    private String os;
    /**
     * imei, oaid, deviceId, deviceId0, mac, udid and udid0 each go out under their own key side by
     * side; toJson does not pick one over another, so a caller may fill any subset of them.
     */
    private String imei;//IMEI
    private String deviceId;
    private String deviceId0;
    private String mac;//MAC
    private String udid;//UDID
    private String udid0;
    private String dq;
    private String isp;//运营商
    private String networkStatus;//网络类型
    private String dt;
    private String mcc;
    /**
     * Longitude and latitude stay strings and are sent exactly as set; no range or number format
     * is checked, so a malformed coordinate reaches the request unchanged.
     */
    private String longitude;//经度
    private String latitude;//纬度
    /**
     * Primitive int, so unlike the string fields it always appears as location_type and reads 0
     * when setLocationType was never called.
     */
    private int locationType;
    private String cityCode;
    private String osv;//操作系统版本
    private String imsi;
    private String oaid;

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId0() {
        return deviceId0;
    }

    public void setDeviceId0(String deviceId0) {
        this.deviceId0 = deviceId0;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getUdid0() {
        return udid0;
    }

    public void setUdid0(String udid0) {
        this.udid0 = udid0;
    }

    public String getDq() {
        return dq;
    }

    public void setDq(String dq) {
        this.dq = dq;
    }

    public String getIsp() {
        return isp;
    }

    public void setIsp(String isp) {
        this.isp = isp;
    }

    public String getNetworkStatus() {
        return networkStatus;
    }

    public void setNetworkStatus(String networkStatus) {
        this.networkStatus = networkStatus;
    }

    public String getDt() {
        return dt;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setOsv(String osv) {
        this.osv = osv;
    }

    public String getOsv() {
        return osv;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getImsi() {
        return imsi;
    }
}
