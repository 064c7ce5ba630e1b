/*
 * Cell tower fields for the request's base_station, each an int that only a setter can change. The
 * field names themselves are the keys, so renaming a field renames the key.
 */
package com.netease.newad.bo;

/**
 * 基站信息。字段名即请求中base_station的键（由AdDataConverter.toJsonObject反射读取），
 * 所以不加静态字段
 */
public class CellData {
    /**
     * Every field below stays 0 when its setter is never called, so an unset field cannot be told
     * apart from a real 0.
     */
    private int cid;
    private int lac;
    private int mcc;
    private int mnc;
    private int networkType;
    private int ci;
    private int pci;
    private int tac;
    private int baseStationId;
    private int networkId;
    private int systemId;
    private int psc;

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setLac(int lac) {
        this.lac = lac;
    }

    public void setMcc(int mcc) {
        this.mcc = mcc;
    }

    public void setMnc(int mnc) {
        this.mnc = mnc;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void setCi(int ci) {
        this.ci = ci;
    }

    public void setPci(int pci) {
        this.pci = pci;
    }

    public void setTac(int tac) {
        this.tac = tac;
    }

    public void setBaseStationId(int baseStationId) {
        this.baseStationId = baseStationId;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public void setSystemId(int systemId) {
        this.systemId = systemId;
    }

    public void setPsc(int psc) {
        this.psc = psc;
    }
}
