/*
 * Callback delivering a list of XmCloudInfo, a failure code with message, or a completion signal.
 */
package com.pelrelio.alarm.biz;

import com.nordaren.core.model.XmCloudInfo;

import java.util.List;

public interface CloudListCallback {

    void onCloudList(List<XmCloudInfo> cloudList);

    void onFailure(long result, String msg);

    void onComplete();

}
