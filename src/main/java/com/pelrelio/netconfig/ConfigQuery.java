/*
 * Mutable holder for the values of a purchase-page request. NetConfigClient.getPurchaseUrl reads
 * its getters and writes each value into the query string. Fields have no initial values, so unset
 * strings stay null and unset ints stay 0.
 */
package com.pelrelio.netconfig;

public class ConfigQuery {
    String name;
    int id;
    String deviceType;
    int appId;
    int pageSign;
    String region;
    int online;
    String macAddress;
    /**
     * getPurchaseUrl sends this field, not macAddress, as the mac parameter, and it goes out
     * unencoded.
     */
    String mac;
    /**
     * getPurchaseUrl URL-encodes this value, unlike the other fields except name.
     */
    String deviceName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getPageSign() {
        return pageSign;
    }

    public void setPageSign(int pageSign) {
        this.pageSign = pageSign;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String devicename) {
        this.deviceName = devicename;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
