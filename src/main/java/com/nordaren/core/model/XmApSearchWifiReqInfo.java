/*
 * Carries the parameters of a request for a device's AP Wi-Fi scan results: the user and device
 * ids, the address and port to bind (the address held as an int), and a paging window. The window
 * is set by ReqNum, the number of SSIDs to return, and FromIdx, the position to start from.
 */
package com.nordaren.core.model;

/**
 * AP扫描Wifi信息请求信息
 */

public class XmApSearchWifiReqInfo {

    private int userId; // Userid
    private int bindIpInt; // Ip地址
    private int bindPort; // 端口号
    private int deviceId; // 设备ID
    private int ReqNum; // 请求的扫描AP SSID个数
    private int FromIdx; // 从第几个开始获取

    public XmApSearchWifiReqInfo(){

    }

    /**
     * Parameter order differs from field order: the bind address and port come first, then userId,
     * deviceId, reqNum and fromIdx.
     */
    public XmApSearchWifiReqInfo(int bindIpInt, int bindPort, int userId, int deviceId, int reqNum, int fromIdx) {
        this.bindIpInt = bindIpInt;
        this.bindPort = bindPort;
        this.userId = userId;
        this.deviceId = deviceId;
        ReqNum = reqNum;
        FromIdx = fromIdx;
    }

    public int getBindIpInt() {
        return bindIpInt;
    }

    public void setBindIpInt(int bindIpInt) {
        this.bindIpInt = bindIpInt;
    }

    public int getBindPort() {
        return bindPort;
    }

    public void setBindPort(int bindPort) {
        this.bindPort = bindPort;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getReqNum() {
        return ReqNum;
    }

    public void setReqNum(int reqNum) {
        ReqNum = reqNum;
    }

    public int getFromIdx() {
        return FromIdx;
    }

    public void setFromIdx(int fromIdx) {
        FromIdx = fromIdx;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }
}
