/*
 * Declares four logging entry points and adds default aliases, all routing through log, which
 * chooses between the plain and the pattern entry point.
 */
package com.nordaren.core.log2;

public interface SdkLogger {

    void logMessage(String msg);

    void logWithArg(String pattern, Object arg);

    void logWithTwoArgs(String pattern, Object arg, Object arg2);

    void logWithArgs(String pattern, Object... args);

    // The names the SDK's callers use: a plain message, or a "{}" pattern with its arguments.
    default void log(String pattern, Object... args) {
        // With no arguments the pattern goes unchanged to logMessage, so FallbackLogger neither
        // substitutes placeholders nor adds the "core% " prefix.
        if (args == null || args.length == 0) {
            logMessage(pattern);
        } else {
            logWithArgs(pattern, args);
        }
    }

    default void logFormat(String pattern, Object... args) {
        log(pattern, args);
    }

    default void logf(String pattern, Object... args) {
        log(pattern, args);
    }

    default void info(String pattern, Object... args) {
        log(pattern, args);
    }

    default void debug(String pattern, Object... args) {
        log(pattern, args);
    }

    default void error(String pattern, Object... args) {
        log(pattern, args);
    }
}
