/*
 * Holds a device's WiFi details: a version string, the current SSID, the IP packed into an int,
 * the MAC string and a signal level.
 */
package com.nordaren.core.model;

/**
 * 设备 WiFi 信息
 */
public class XmWifi {
    private String version;
    private String currentssid;
    /**
     * The four address bytes are packed into one int. Byte order is not fixed here, so check it
     * against the source of the value before turning it into dotted text.
     */
    private int localIp;// IP 地址的 int 形式
    private String mac;
    private int wifiDb;// 信号强度等级 0-5，0 表示无

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCurrentssid() {
        return currentssid;
    }

    public void setCurrentssid(String currentssid) {
        this.currentssid = currentssid;
    }

    public int getLocalIp() {
        return localIp;
    }

    public void setLocalIp(int localIp) {
        this.localIp = localIp;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getWifiDb() {
        return wifiDb;
    }

    public void setWifiDb(int wifiDb) {
        this.wifiDb = wifiDb;
    }

    /**
     * Prints localIp as the raw int, not in dotted form, and prints unset strings as null.
     */
    @Override
    public String toString() {
        return "XmWifi{" +
                "version=" + version +
                ", currentssid=" + currentssid +
                ", localIp=" + localIp +
                ", mac=" + mac +
                ", wifiDb=" + wifiDb +
                '}';
    }
}
