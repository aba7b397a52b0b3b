/*
 * Gathers the parameters of a LAN device search: a mode, one target address, an extra address
 * array with its own count, a broadcast address, a target MAC and the listener that receives
 * results. Callers fill it through setters; nothing here checks the fields against each other.
 */
package com.nordaren.core.model;

import com.nordaren.core.sysInterface.IXmOnLanSearchDevListener;

/**
 * 局域网搜索设备的参数
 */
public class XmLanSearchInfo {
    private int mode;
    private String toAddr;
    private String[] toAddr_ex;
    /**
     * Nothing keeps this equal to toAddr_ex.length, so set both together, e.g. an array of two
     * addresses with a size of 2.
     */
    private int toAddr_exSize;
    private String broadcastAddr;
    private String toAddrMac;
    private IXmOnLanSearchDevListener lanSearchCb;// 底层回调搜到的设备

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getToAddr() {
        return toAddr;
    }

    public void setToAddr(String toAddr) {
        this.toAddr = toAddr;
    }

    public String[] getToAddr_ex() {
        return toAddr_ex;
    }

    public void setToAddr_ex(String[] toAddr_ex) {
        this.toAddr_ex = toAddr_ex;
    }

    public int getToAddr_exSize() {
        return toAddr_exSize;
    }

    public void setToAddr_exSize(int toAddr_exSize) {
        this.toAddr_exSize = toAddr_exSize;
    }

    public String getBroadcastAddr() {
        return broadcastAddr;
    }

    public void setBroadcastAddr(String broadcastAddr) {
        this.broadcastAddr = broadcastAddr;
    }

    public String getToAddrMac() {
        return toAddrMac;
    }

    public void setToAddrMac(String toAddrMac) {
        this.toAddrMac = toAddrMac;
    }

    public IXmOnLanSearchDevListener getLanSearchCb() {
        return lanSearchCb;
    }

    public void setLanSearchCb(IXmOnLanSearchDevListener lanSearchCb) {
        this.lanSearchCb = lanSearchCb;
    }

    /**
     * The listener is left out, so printing this object does not call the listener's toString. A
     * null toAddr_ex prints as null through Arrays.toString.
     */
    @Override
    public String toString() {
        return "XmLanSearchInfo{" +
                "mode=" + mode +
                ", toAddr=" + toAddr +
                ", toAddr_ex=" + java.util.Arrays.toString(toAddr_ex) +
                ", toAddr_exSize=" + toAddr_exSize +
                ", broadcastAddr=" + broadcastAddr +
                ", toAddrMac=" + toAddrMac +
                '}';
    }
}
