/*
 * Callback for an alarm file query: a list of XmAlarmFile, a failure code with message, or
 * completion.
 */
package com.pelrelio.alarm.biz;

import com.nordaren.core.model.XmAlarmFile;

import java.util.List;

public interface AlarmFileCallback {

    void onAlarmFileList(List<XmAlarmFile> alarmFiles);

    void onFailure(long result, String msg);

    void onComplete();

}
