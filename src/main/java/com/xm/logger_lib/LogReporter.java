package com.xm.logger_lib;

/**
 * Adds entries to the running Action of a type, as LogManager.updateLog does.
 */
public class LogReporter {

    /**
     * Forwards the params to LogManager unchanged.
     */
    public static void record(LogType type, LogParam... params) {
        LogManager.updateLog(type, params);
    }
}
