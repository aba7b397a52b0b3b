package com.nordaren.core.model;

/**
 * Carries the IoT device's firmware version, read by GET or chosen for SET.
 */
public class XmIotUpgrade {
    public int cameraId;     //GET方法, 指定IoT设备 CAMERA_ID     P1, P5
    public String version;  //GET方法返回值, SET方法的指定版本  P2
}
