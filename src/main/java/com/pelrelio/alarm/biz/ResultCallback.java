/*
 * Delivers an int result code with message, or a failure with a long code and message.
 */
package com.pelrelio.alarm.biz;

public interface ResultCallback {

    void onResultCode(int resultCode, String resultMsg);

    void onFailure(long result, String msg);

}
