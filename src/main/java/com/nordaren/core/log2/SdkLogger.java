package com.nordaren.core.log2;

/**
 * Logging calls handed out by LogProvider; the fallback fills "{}" placeholders in order.
 */
public interface SdkLogger {

    void logMessage(String msg);

    void logWithArg(String pattern, Object arg);

    void logWithTwoArgs(String pattern, Object arg, Object arg2);

    void logWithArgs(String pattern, Object... args);
}
