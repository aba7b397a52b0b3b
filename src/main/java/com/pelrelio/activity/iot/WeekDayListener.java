/*
 * Callback that receives the weekday bitmask chosen in WeekDayDialog.
 */
package com.pelrelio.activity.iot;

public interface WeekDayListener {
    void setWeekDayOpts(int calendarWeekDays);
}
