/*
 * Holds a schedule count and an array of timer schedules. isValid rejects only a count of -1, so a
 * count of 0 still counts as valid.
 */
package com.nordaren.core.model;

import java.io.Serializable;

public class XmIotTimerScheduleList implements Serializable {
    public int scheduleNum;                                // 定时任务的数量：CMD_GET_EVENT, CMD_SET_EVENT(读取+设置)
    public XmIotTimerSchedule[] schedules;    // 定时任务列表：CMD_GET_EVENT, CMD_SET_EVENT

    public boolean isValid() {
        return scheduleNum != -1;
    }
}
