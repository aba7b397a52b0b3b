/*
 * Callback for index alarm file work: XmIndexAlarmFile lists, a boolean result, integer status
 * updates, failures with code and message, and completion.
 */
package com.pelrelio.alarm.biz;

import com.pelrelio.model.XmIndexAlarmFile;

import java.util.List;

public interface IndexAlarmFileCallback {

    void onIndexList(List<XmIndexAlarmFile> indexAlarmFileList);

    void onResult(boolean success);

    void onFailure(long result, String msg);

    void onComplete();

    void onStatus(int status);

}
