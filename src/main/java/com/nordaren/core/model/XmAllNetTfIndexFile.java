/*
 * Names the day whose TF card index is to be parsed by device id, user id and the day's start in
 * seconds. All three are plain ints set through setters.
 */
package com.nordaren.core.model;

/**
 * 要解析的某天的 TF 卡索引文件
 */
public class XmAllNetTfIndexFile {
    private int device_id;
    private int user_id;
    private int dayTime;// 当天开始时间，单位秒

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
