/*
 * Describes one hotspot found by a device's AP-mode Wi-Fi scan: its SSID, its MAC as BSSID, its
 * signal strength and its channel. It is a plain holder filled either by the full constructor or
 * by setters.
 */
package com.nordaren.core.model;

/**
 * AP扫描到的Wifi信息
 */
public class XmApSearchWifiRecvInfo {
    private String SSID; // 扫描到热点SSID
    private String BSSID; // 扫描到热点MAC
    private int RSSI; // 热点信号强度
    private int     CHN;       // 热点channel

    public XmApSearchWifiRecvInfo() {
    }

    /**
     * Arguments are taken in the same order as the fields: SSID, BSSID, RSSI, channel.
     */
    public XmApSearchWifiRecvInfo(String SSID, String BSSID, int RSSI, int CHN) {
        this.SSID = SSID;
        this.BSSID = BSSID;
        this.RSSI = RSSI;
        this.CHN = CHN;
    }

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getBSSID() {
        return BSSID;
    }

    public void setBSSID(String BSSID) {
        this.BSSID = BSSID;
    }

    public int getRSSI() {
        return RSSI;
    }

    public void setRSSI(int RSSI) {
        this.RSSI = RSSI;
    }

    public int getCHN() {
        return CHN;
    }

    public void setCHN(int CHN) {
        this.CHN = CHN;
    }
}
