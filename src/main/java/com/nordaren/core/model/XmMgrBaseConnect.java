/*
 * Holds how a device connects straight to a management server: a connection type, an IP string, a
 * port and a camera id. It can be built empty and filled through setters, or built with all four
 * values in one step.
 */
package com.nordaren.core.model;

/**
 * 设备直连管理服务器的参数
 */
public class XmMgrBaseConnect {
    private int type;
    private String ip;
    /**
     * This is a plain int; nothing keeps it within the 0..65535 port range.
     */
    private int port;
    private int cameraId;

    public XmMgrBaseConnect() {
    }

    public XmMgrBaseConnect(int type, String ip, int port, int cameraId) {
        this.type = type;
        this.ip = ip;
        this.port = port;
        this.cameraId = cameraId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    @Override
    public String toString() {
        return "XmMgrBaseConnect{" +
                "type=" + type +
                ", ip=" + ip +
                ", port=" + port +
                ", cameraId=" + cameraId +
                '}';
    }
}
