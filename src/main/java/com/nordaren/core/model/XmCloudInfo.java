/*
 * Holds one cloud recording entry: an alarm type, begin and end times as ints, and the cloud file
 * path, set through the four-argument constructor or the setters with no checks.
 */
package com.nordaren.core.model;

public class XmCloudInfo {
    int alarmType;
    int begintime;
    int endtime;
    String cloudFilePath;
    /**
     * Leaves the three ints at 0 and the path null until the setters run.
     */
    public XmCloudInfo(){}
    /**
     * The path argument is stored as cloudFilePath.
     */
    public XmCloudInfo(int alarmType, int begintime, int endtime,String path) {
        this.alarmType = alarmType;
        this.begintime = begintime;
        this.endtime = endtime;
        this.cloudFilePath = path;
    }
    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }
    public int getAlarmType(){ return  alarmType ;}

    public void setBegintime(int begintime) {
        this.begintime = begintime;
    }

    public void setEndtime(int endtime) {
        this.endtime = endtime;
    }

    public int getBegintime() {
        return begintime;
    }

    public int getEndtime() {
        return endtime;
    }

    public String getCloudFilePath() {
        return cloudFilePath;
    }

    public void setCloudFilePath(String cloudFilePath) {
        this.cloudFilePath = cloudFilePath;
    }
}
