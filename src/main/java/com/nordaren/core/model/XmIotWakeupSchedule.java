package com.nordaren.core.model;

import java.io.Serializable;
import java.util.TimeZone;

/**
 * A wake-up light schedule. scheduleId 0 means no schedule.
 */
public class XmIotWakeupSchedule implements Serializable {
    public int cameraId;    // [IPC IoT] camera ID

    public int scheduleId;    // [IPC IoT] job ID
    public int scheduleEnable;    // [IPC IoT] job-level enable flag
    public int timezoneOffset;    // [IPC IoT] time zone offset
    public int weekDayOpts;        // [IPC IoT] week-day options

    public int timeAction;        // [IPC Person IoT] start time
    public int wakeDuration;    // [IPC Person IoT] wake duration
    public int brightness;        // [IPC Person IoT] 0-100
    public int ckelvin;            // [IPC Person IoT] correlated kelvin

    public boolean isValid() {
        return scheduleId != 0;
    }

    public void switchEnable() {
        if (scheduleEnable == 1)
            scheduleEnable = 0;
        else
            scheduleEnable = 1;
    }

    /**
     * Sets up a new job with id 0xfe, enabled, and start and duration at 0. The offset is the
     * local zone's raw offset in seconds, without daylight saving; for example UTC+8 gives 28800.
     */
    public void init(int cameraId) {
        this.cameraId = cameraId;
        scheduleId = 0xfe;
        scheduleEnable = 1;
        timezoneOffset = TimeZone.getDefault().getRawOffset() / 1000;
        timeAction = 0;
        wakeDuration = 0;
        weekDayOpts = 0x80;
    }
}
