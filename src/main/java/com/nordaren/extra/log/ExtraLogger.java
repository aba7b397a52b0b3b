/*
 * Wraps an slf4j logger backed by log4j and writes every message at debug level. The constructor
 * reads the adapter's private log4j logger by reflection, clears its parent so events reach only
 * this logger's own appenders, sets its level to DEBUG and, given a path, attaches a rolling file
 * appender. That appender writes each event to the file and then forwards the message text to an
 * optional sink. setTag swaps the file by replacing the appender.
 */
package com.nordaren.extra.log;

import com.nordaren.core.log2.LogSink;
import com.nordaren.core.log2.LoggerConfiger;
import com.nordaren.core.log2.SdkLogger;

import java.io.IOException;
import java.lang.reflect.Field;

import org.apache.log4j.Category;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.LoggingEvent;
import org.slf4j.Logger;
import org.slf4j.impl.Log4jLoggerAdapter;

/**
 * 每个Logger的管理类
 */
public class ExtraLogger implements LoggerConfiger, SdkLogger {
    org.apache.log4j.Logger log4jLogger;
    Logger slf4jLogger = null;
    RollingFileAppender fileAppender;
    private LogSink callback;

    /**
     * A null adapter leaves both loggers null, making every log call a no-op; a null filePath
     * leaves the logger without a file appender.
     */
    public ExtraLogger(Log4jLoggerAdapter adapter, String filePath) {
        if (adapter == null)
            return;
        slf4jLogger = adapter;
        try {
            // Log4jLoggerAdapter keeps its log4j logger in a private field named logger; if
            // reading it fails, the file and level setup below are skipped.
            Field f = adapter.getClass().getDeclaredField("logger");
            f.setAccessible(true);
            log4jLogger = (org.apache.log4j.Logger) f.get(slf4jLogger);
        } catch (Exception e) {
            e.printStackTrace();
            log4jLogger = null;
        }

        if (log4jLogger != null) {
            try {
                // With parent set to null, log4j has no ancestors to pass events to, so they are
                // not copied to root appenders.
                Field f = Category.class.getDeclaredField("parent");
                f.setAccessible(true);
                f.set(log4jLogger, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            log4jLogger.setLevel(Level.DEBUG);
        }

        if (filePath == null) {
            return;
        }
        configureFileAppender(filePath);
    }

    private void configureFileAppender(String filePath) {
        // The previous appender is removed first so a new path replaces the old file instead of
        // writing to both.
        if (fileAppender != null && log4jLogger != null)
            log4jLogger.removeAppender(fileAppender);

        PatternLayout fileLayout = new PatternLayout("%d - [%p::%l] - %m%n");
        try {
            fileAppender = new CallbackFileAppender(fileLayout, filePath);
        } catch (IOException e) {
            // A file that cannot be opened becomes an unchecked exception, which also escapes from
            // the constructor and setTag.
            throw new RuntimeException("Exception configuring log system", e);
        }
        if (log4jLogger != null) {
            // Rolls over at 5 MB and keeps up to five backups, so about 30 MB at most; immediate
            // flush writes each event straight to disk.
            fileAppender.setMaxBackupIndex(5);
            fileAppender.setMaximumFileSize(5 * 1024 * 1024);
            fileAppender.setImmediateFlush(true);
            log4jLogger.addAppender(fileAppender);
        }
    }

    @Override
    public LoggerConfiger setSink(LogSink cb) {
        callback = cb;
        return this;
    }

    @Override
    public LoggerConfiger setTag(String s) {
        // A null or empty tag keeps the current file; any other value is used as the new log file
        // path.
        if (s != null && !s.equals("")) {
            configureFileAppender(s);
        }
        return this;
    }

    @Override
    public void logMessage(String message) {
        if (slf4jLogger != null) {
            slf4jLogger.debug(message);
        }
    }

    @Override
    public void logWithArg(String message, Object o) {
        if (slf4jLogger != null) {
            slf4jLogger.debug(message, o);
        }
    }

    @Override
    public void logWithTwoArgs(String message, Object argv1, Object argv2) {
        if (slf4jLogger != null) {
            slf4jLogger.debug(message, argv1, argv2);
        }
    }

    @Override
    public void logWithArgs(String s, Object... args) {
        if (slf4jLogger != null) {
            // The varargs array is passed as slf4j's Object[] argument, so each element fills one
            // {} placeholder.
            slf4jLogger.debug(s, args);
        }
    }

    private class CallbackFileAppender extends RollingFileAppender {
        public CallbackFileAppender(Layout layout, String filepath)
                throws IOException {
            super(layout, filepath);
        }

        @Override
        public void append(LoggingEvent event) {
            // The event is written to the file before the sink is called, and the sink gets only
            // the message text with an extra% prefix, without the layout's date, level and
            // location.
            super.append(event);
            if (callback != null) {
                String log = (String) event.getMessage();
                callback.write("extra% " + log);
            }
        }
    }
}
