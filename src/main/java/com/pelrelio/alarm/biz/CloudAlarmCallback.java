/*
 * Callback that hands back cloud info and alarm file lists together, plus a completion signal and
 * a failure code with message.
 */
package com.pelrelio.alarm.biz;

import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmCloudInfo;

import java.util.List;

public interface CloudAlarmCallback {

    void onLoaded(List<XmCloudInfo> cloudList, List<XmAlarmFile> alarmList);

    void onComplete();

    void onFailure(long result, String msg);

}
