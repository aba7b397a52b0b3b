/*
 * Contract for one tracked operation, with lifecycle calls, JSON export and abnormal or timeout
 * state.
 */
package com.xm.logger_lib.action;

import com.xm.logger_lib.LogParam;

import org.json.JSONObject;

public interface Action {
    void begin(LogParam... params);
    void progress(LogParam... params);
    boolean finish(boolean error,LogParam... params);
    JSONObject toJson();
    boolean isAbnormal();
    void markOutOfTime();
    boolean canTimeout();
}
