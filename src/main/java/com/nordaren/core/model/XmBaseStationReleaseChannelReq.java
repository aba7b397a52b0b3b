/*
 * Request to release a sub-device's channel on a base station. Its fields are public and have
 * setters but no getters, so readers access the fields directly. This class defines no codes for
 * command.
 */
package com.nordaren.core.model;

/**
 * 基站释放子设备通道的请求
 */
public class XmBaseStationReleaseChannelReq {
    public int cameraId;
    public String mac;
    public int channel;
    public int deviceType;
    public int command;

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setCommand(int command) {
        this.command = command;
    }
}
