package com.xm.logger_lib;

/**
 * A LogParam under the name the decoder's frame reports use.
 */
public class LogEntry extends LogParam {

    /**
     * Holds the same key and value as LogParam; it adds no state.
     */
    public LogEntry(String key, String value) {
        super(key, value);
    }
}
