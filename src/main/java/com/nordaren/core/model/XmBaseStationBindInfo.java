/*
 * Carries the parameters for binding a sub-device to a base station: camera id, MAC string,
 * channel, device type and verify key. It is Serializable but declares no serialVersionUID, so the
 * runtime derives one from the class shape, and adding, removing or renaming a field changes it.
 */
package com.nordaren.core.model;

import java.io.Serializable;

/**
 * 基站绑定子设备的参数
 */
public class XmBaseStationBindInfo implements Serializable {
    private int cameraId;
    private String mac;
    /**
     * The spelling channal appears in the field and in both accessors; renaming the field changes
     * the serialized form.
     */
    private int channal;
    private int deviceType;
    private String verifyKey;

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getChannal() {
        return channal;
    }

    public void setChannal(int channal) {
        this.channal = channal;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getVerifyKey() {
        return verifyKey;
    }

    public void setVerifyKey(String verifyKey) {
        this.verifyKey = verifyKey;
    }

    /**
     * Lists all five fields; an unset mac or verifyKey prints as the text null, because string
     * concatenation turns null into that text.
     */
    @Override
    public String toString() {
        return "XmBaseStationBindInfo{" +
                "cameraId=" + cameraId +
                ", mac=" + mac +
                ", channal=" + channal +
                ", deviceType=" + deviceType +
                ", verifyKey=" + verifyKey +
                '}';
    }
}
