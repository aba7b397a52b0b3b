package com.nordaren.core.model;

import java.io.Serializable;

/**
 * A timer schedule for an IoT lamp. Enable flags are ints where 0 is off.
 */
public class XmIotTimerSchedule implements Serializable {
    public int iotType; // 设备类型：获取, 需要填写, 存储
    public int cameraId;    // [IPC IoT] camera ID

    public int scheduleId;    // [IPC IoT] job ID
    public int scheduleEnable;    // [IPC IoT] job-level enable flag
    public int timezoneOffset;    // [IPC IoT] time zone offset
    public int weekDayOpts;        // [IPC IoT] week-day options

    public int openDuration;    // [IPC Person IoT] Open Lamp duration, unit: second
    public int closeDuration;    // [IPC Person IoT] Close Lamp duration, unit: second

    public int openTimeInterval;    // [IPC Person IoT] open start time
    public int closeTimeInterval;    // [IPC Person IoT] close start time

    public boolean openEnable;
    public boolean closeEnable;

    /**
     * Any nonzero value counts as enabled and toggles to 0.
     */
    public void switchEnable() {
        if (scheduleEnable == 0)
            scheduleEnable = 1;
        else
            scheduleEnable = 0;
    }

    /**
     * True only when both open and close are enabled and start at the same time.
     */
    public boolean isOpenCloseSame() {
        if (closeEnable && openEnable) {
            if (openTimeInterval == closeTimeInterval) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
