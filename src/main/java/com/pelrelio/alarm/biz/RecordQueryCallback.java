/*
 * Delivers a queried record range as date strings and Time values, or reports no record or a
 * failure.
 */
package com.pelrelio.alarm.biz;

import android.text.format.Time;

public interface RecordQueryCallback {
    void onQuery(String startDate, String endDate, Time startTime, Time endTime);
    void onNoRecord();
    void onFailure(long result, String msg);
}
