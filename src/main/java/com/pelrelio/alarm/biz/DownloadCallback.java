/*
 * Reports a download's start and finish, or a failure code with message.
 */
package com.pelrelio.alarm.biz;

public interface DownloadCallback {
    void onStart();
    void onFinish();
    void onFailure(long result, String msg);
}
