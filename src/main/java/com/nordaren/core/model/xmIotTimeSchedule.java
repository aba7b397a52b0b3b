/*
 * Holds one row of a device time schedule used for list synchronization. A row has an id, an
 * enable flag, weekday options, a timezone offset, and separate open and close settings, each with
 * a switch, a time and a duration. Fields are read and written through matching getters and
 * setters without validation. No method here relates the open and close values to each other.
 */
package com.nordaren.core.model;

/**
 * Description : 用于列表同步用的结构体
 */
public class xmIotTimeSchedule {
    /**
     * Nothing here keeps scheduleId unique; any caller can assign the same id to several rows.
     */
    private int scheduleId; /* 行索引，作为本身结构体唯一标识 */
    /**
     * scheduleEnable is an int while openEnable and closeEnable are booleans, so the three
     * switches are read and set differently.
     */
    private int scheduleEnable;   /* 标识一行日程是否有效 */
    private int weekDayOpts;   //周天设置项
    private int timezoneOffset; //本地时区为单位的基数时区
    private boolean openEnable;  /* 开启时间监控开关 */
    private int openTimeInterval; //本地时区下开启时间
    private int openDuration;//开启按钮时间
    private boolean closeEnable;  /* 关闭时间监控开关 */
    private int closeTimeInterval; //本地时区下关闭的时长
    private int closeDuration; //关闭的持续时间

    /**
     * Leaves every number at 0 and both switches false.
     */
    public xmIotTimeSchedule() {

    }

    /**
     * Takes ten parameters in a fixed order, eight of them ints. Swapping two int arguments, such
     * as openTimeInterval and openDuration, still compiles and stores each value in the wrong
     * field.
     */
    public xmIotTimeSchedule(int scheduleId, int scheduleEnable, int weekDayOpts, int timezoneOffset, boolean openEnable, int openTimeInterval, int openDuration, boolean closeEnable, int closeTimeInterval, int closeDuration) {
        this.scheduleId = scheduleId;
        this.scheduleEnable = scheduleEnable;
        this.weekDayOpts = weekDayOpts;
        this.timezoneOffset = timezoneOffset;
        this.openEnable = openEnable;
        this.openTimeInterval = openTimeInterval;
        this.openDuration = openDuration;
        this.closeEnable = closeEnable;
        this.closeTimeInterval = closeTimeInterval;
        this.closeDuration = closeDuration;
    }

    public int getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    public int getScheduleEnable() {
        return scheduleEnable;
    }

    public void setScheduleEnable(int scheduleEnable) {
        this.scheduleEnable = scheduleEnable;
    }

    public int getWeekDayOpts() {
        return weekDayOpts;
    }

    public void setWeekDayOpts(int weekDayOpts) {
        this.weekDayOpts = weekDayOpts;
    }

    public int getTimezoneOffset() {
        return timezoneOffset;
    }

    public void setTimezoneOffset(int timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }

    public boolean isOpenEnable() {
        return openEnable;
    }

    public void setOpenEnable(boolean openEnable) {
        this.openEnable = openEnable;
    }

    public int getOpenTimeInterval() {
        return openTimeInterval;
    }

    public void setOpenTimeInterval(int openTimeInterval) {
        this.openTimeInterval = openTimeInterval;
    }

    public int getOpenDuration() {
        return openDuration;
    }

    public void setOpenDuration(int openDuration) {
        this.openDuration = openDuration;
    }

    public boolean isCloseEnable() {
        return closeEnable;
    }

    public void setCloseEnable(boolean closeEnable) {
        this.closeEnable = closeEnable;
    }

    public int getCloseTimeInterval() {
        return closeTimeInterval;
    }

    public void setCloseTimeInterval(int closeTimeInterval) {
        this.closeTimeInterval = closeTimeInterval;
    }

    public int getCloseDuration() {
        return closeDuration;
    }

    public void setCloseDuration(int closeDuration) {
        this.closeDuration = closeDuration;
    }
}
