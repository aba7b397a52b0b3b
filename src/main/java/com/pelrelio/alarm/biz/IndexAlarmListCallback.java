/*
 * Delivers a list of XmIndexAlarmFile entries, or calls onEmpty when there are none.
 */
package com.pelrelio.alarm.biz;

import com.pelrelio.model.XmIndexAlarmFile;

import java.util.List;

public interface IndexAlarmListCallback {

    void onIndexList(List<XmIndexAlarmFile> indexList);

    void onEmpty();

}
