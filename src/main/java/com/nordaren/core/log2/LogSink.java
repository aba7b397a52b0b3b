/*
 * Receives each finished message string that FallbackLogger writes.
 */
package com.nordaren.core.log2;

/**
 * 日志最终写入流，可以由使用者自定义
 */
public interface LogSink {


    void write(String msg);
}
