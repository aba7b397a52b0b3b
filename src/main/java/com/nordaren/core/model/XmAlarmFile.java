/*
 * Holds one entry from a TF card index: start and end times in seconds and an alarm type code. It
 * has plain getters and setters and checks nothing.
 */
package com.nordaren.core.model;

/**
 * TF 卡索引文件中的一条录像/报警记录；alarm_type 为 100 表示普通录像
 */
public class XmAlarmFile {
    /**
     * Nothing keeps startTime at or below endTime; the clip length is endTime minus startTime,
     * e.g. 3600 to 3630 is 30 seconds.
     */
    private int startTime;// 单位秒
    private int endTime;// 单位秒
    private int alarm_type;

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getAlarm_type() {
        return alarm_type;
    }

    public void setAlarm_type(int alarm_type) {
        this.alarm_type = alarm_type;
    }

}
