/*
 * Describes one TF card partition: its number, a status code, its total space and its remaining
 * space.
 */
package com.nordaren.core.model;

/**
 * TF 卡分区信息；partNum 0 为录像区，1 为图片区；空间单位 M
 */
public class XmTFCard {
    private int partNum;
    private int status;
    private int totalSpace;
    /**
     * Used space is totalSpace minus remainSpace, e.g. 1024 total and 256 remaining gives 768
     * used. Nothing keeps remainSpace at or below totalSpace, so the difference can come out
     * negative.
     */
    private int remainSpace;

    public int getPartNum() {
        return partNum;
    }

    public void setPartNum(int partNum) {
        this.partNum = partNum;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTotalSpace() {
        return totalSpace;
    }

    public void setTotalSpace(int totalSpace) {
        this.totalSpace = totalSpace;
    }

    public int getRemainSpace() {
        return remainSpace;
    }

    public void setRemainSpace(int remainSpace) {
        this.remainSpace = remainSpace;
    }

    @Override
    public String toString() {
        return "XmTFCard{" +
                "partNum=" + partNum +
                ", status=" + status +
                ", totalSpace=" + totalSpace +
                ", remainSpace=" + remainSpace +
                '}';
    }
}
