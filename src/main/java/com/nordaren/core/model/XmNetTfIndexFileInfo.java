/*
 * Reports download progress for one day's TF card index as packets received and packets in total.
 * It also carries the device id, user id and day start that identify the file, which are the same
 * fields that XmAllNetTfIndexFile holds.
 */
package com.nordaren.core.model;

/**
 * TF 卡索引文件下载进度；currentPacketNum 等于 totalPacketNum 时下载完成
 */
public class XmNetTfIndexFileInfo {
    /**
     * Progress is currentPacketNum / totalPacketNum, e.g. 3 of 12 packets is 25 percent. Compute
     * it as current * 100 / total or in floating point, because plain int division gives 0 here,
     * and test for a total of 0 before dividing.
     */
    private int currentPacketNum;
    private int totalPacketNum;
    private int device_id;
    private int user_id;
    private int dayTime;// 单位秒

    public int getCurrentPacketNum() {
        return currentPacketNum;
    }

    public void setCurrentPacketNum(int currentPacketNum) {
        this.currentPacketNum = currentPacketNum;
    }

    public int getTotalPacketNum() {
        return totalPacketNum;
    }

    public void setTotalPacketNum(int totalPacketNum) {
        this.totalPacketNum = totalPacketNum;
    }

    public int getDevice_id() {
        return device_id;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getDayTime() {
        return dayTime;
    }

    public void setDayTime(int dayTime) {
        this.dayTime = dayTime;
    }

}
