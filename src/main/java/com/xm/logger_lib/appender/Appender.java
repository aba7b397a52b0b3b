/*
 * Sink that LogManager calls with a type and its action.
 */
package com.xm.logger_lib.appender;

import com.xm.logger_lib.LogType;
import com.xm.logger_lib.action.Action;

public interface Appender {
    void  append(LogType type, Action action);
}
