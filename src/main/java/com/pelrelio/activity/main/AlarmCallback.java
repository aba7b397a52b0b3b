/*
 * Listener that receives an isAll flag and one DbXmAlarm on each alarm update.
 */
package com.pelrelio.activity.main;

import com.pelrelio.db.model.DbXmAlarm;

// 报警回调接口
public interface AlarmCallback {
    void onAlarmUpdated(boolean isAll, DbXmAlarm alarm);
}
