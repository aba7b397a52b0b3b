/*
 * Plain holder for an IP test request: camera id, user number, target IP packed in a long, timeout
 * value and a reserve array. It is filled either through the all-arguments constructor or through
 * the setters.
 */
package com.nordaren.core.model;

/**
 * IP测试请求参数类
 */
public class XmIpcIpParamRQ {
    private int cameraId;
    private int user_id;    //用户号
    private long ip;        //IP地址, 例如192168010102
    private int time_out_value;    //超时时间
    private int[] reserve;    //保留

    public XmIpcIpParamRQ() {
    }

    public XmIpcIpParamRQ(int cameraId, int user_id, long ip, int time_out_value, int[] reserve) {
        this.cameraId = cameraId;
        this.user_id = user_id;
        this.ip = ip;
        this.time_out_value = time_out_value;
        // The caller's reserve array is stored as is, so later changes made by the caller show
        // through getReserve.
        this.reserve = reserve;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public long getIp() {
        return ip;
    }

    public void setIp(long ip) {
        this.ip = ip;
    }

    public int getTime_out_value() {
        return time_out_value;
    }

    public void setTime_out_value(int time_out_value) {
        this.time_out_value = time_out_value;
    }

    public int[] getReserve() {
        return reserve;
    }

    public void setReserve(int[] reserve) {
        this.reserve = reserve;
    }
}
