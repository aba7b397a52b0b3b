/*
 * Holds motion-detection settings. Begin and end times are seconds from 0:00, and the region array
 * holds x, y, width and height in its first four slots. A second four-slot array holds the
 * panoramic area. deepCopy gives an independent copy through a Java serialization round trip.
 */
package com.nordaren.core.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 移动侦测设置类
 */
public class XmMotionParam implements Serializable {
    private int beginTime;////移动侦测 定时 开始时间，单位秒, 从0:00 开始的秒数
    private int endTime;////移动侦测 定时 结束时间，单位秒
    private int delay;////报警持续时间,单位秒
    private int triggerRecord;////触发录像(0-不开启， 1-开启)
    private int triggerAlarm;////触发报警(0-不开启， 1-开启)
    private int detectionSense;//移动侦测灵敏度(0-99)
    private int flagBuzz;//是否震动手机(0-不震动， 1-震动)
    private int region[];//移动侦测区域[起始横坐标，起始纵坐标，宽，高]，256大小的坐标
    private int panoranic[];//全景动检区域数组

    public XmMotionParam() {
        // Allocating both arrays here lets setPanoranic write without a null check. region gets
        // six slots, but the constructors fill only 0 to 3.
        region = new int[6];
        panoranic = new int[4];
    }

    /**
     * delay is stored as the alarm duration.
     */
    public XmMotionParam(int beginTime, int delay, int endTime,
                         int x, int y, int w, int h) {
        this.region = new int[6];
        panoranic = new int[4];
        // The constructor takes delay between beginTime and endTime, so callers must pass the
        // duration second. Trigger flags, sensitivity and buzz all stay at 0.
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.delay = delay;
        this.region[0] = x;
        this.region[1] = y;
        this.region[2] = w;
        this.region[3] = h;
    }

    public XmMotionParam deepCopy() {
        // Writing and reading back the object creates new region and panoranic arrays. Any
        // exception is printed and null is returned, so callers must check for null.
        XmMotionParam dest = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(this);
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bis);
            dest = (XmMotionParam) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dest;
    }

    public int getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getTriggerRecord() {
        return triggerRecord;
    }

    public void setTriggerRecord(int triggerRecord) {
        this.triggerRecord = triggerRecord;
    }

    public int getTriggerAlarm() {
        return triggerAlarm;
    }

    public void setTriggerAlarm(int triggerAlarm) {
        this.triggerAlarm = triggerAlarm;
    }

    public int getDetectionSense() {
        return detectionSense;
    }

    public void setDetectionSense(int detectionSense) {
        this.detectionSense = detectionSense;
    }

    public int getFlagBuzz() {
        return flagBuzz;
    }

    public void setFlagBuzz(int flagBuzz) {
        this.flagBuzz = flagBuzz;
    }

    /**
     * Returns the internal array, so writes to it change this object.
     */
    public int[] getRegion() {
        return region;
    }

    public void setRegion(int[] region) {
        // Stores the caller's array itself and does not check its length.
        this.region = region;
    }

    public int[] getPanoranic() {
        return panoranic;
    }

    public void setPanoranic(int left, int top, int w, int h) {
        // Writes into the existing four-slot array, so any array obtained earlier from
        // getPanoranic sees the new values.
        this.panoranic[0] = left;
        this.panoranic[1] = top;
        this.panoranic[2] = w;
        this.panoranic[3] = h;
    }
}
