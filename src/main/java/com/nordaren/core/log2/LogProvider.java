/*
 * Picks the SDK's logger at runtime. getLogger looks up an optional extra-log class by name and,
 * if that class and its factory method work, fills a LogPair from the method; otherwise it hands
 * back a FallbackLogger that serves as both logger and configurator. FallbackLogger keeps the
 * LogSink and tag set through its LoggerConfiger side. Each SdkLogger call formats its pattern
 * with formatMessage, which swaps "{}" placeholders for arguments rendered by appendObject, and
 * passes the text to the sink. setSink must be called before any message is kept.
 */
package com.nordaren.core.log2;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 日志提供者
 */
public class LogProvider {

    /**
     * Holds the logger and its configurator as two fields; with FallbackLogger both refer to one
     * object, so a sink set through configurator is the one logger writes to.
     */
    public static class LogPair{
        public LoggerConfiger configurator;
        public SdkLogger logger;
    }

    /**
     * 获取一个logger
     */
    public static LogPair getLogger() {

        LogPair logPair = new LogPair();

        Class<?> extraLog = null;

        try {
            // Class.forName throws rather than returning null, so an absent class sends control to
            // the catch block and then to the fallback in finally.
            extraLog = Class.forName("com.nordaren.extra.log.XmLogFactory");
            if (extraLog != null) {
                Method method = extraLog.getDeclaredMethod("getXmExtraLog");
                // getXmExtraLog is invoked once for each field, with the Class object as receiver,
                // and each result is cast to the interface that field needs; a failed cast also
                // ends up in the catch.
                logPair.logger = (SdkLogger) method.invoke(extraLog);
                logPair.configurator = (LoggerConfiger) method.invoke(extraLog);
                return logPair;
            }
        } catch (Exception e) {
            // The reference to return is fixed before finally runs, but finally still fills the
            // fields of that same LogPair, so callers get the fallback rather than empty fields.
            return logPair;
        } finally {
            // Runs on every exit; the fallback replaces both fields only when logger is still
            // null, so a pair whose logger was set keeps whatever configurator it got.
            if (null == logPair.logger) {
                FallbackLogger logWriter = new FallbackLogger();
                logPair.logger = logWriter;
                logPair.configurator = logWriter;
            }
        }
        return  null;
    }


    /**
     * 托底的日志打印器，扑获日志字符串最终写入点
     */
    private static class FallbackLogger implements LoggerConfiger,SdkLogger{

        /**
         * Stays null until setSink; while it is null every log method drops its message without
         * formatting it.
         */
        private LogSink sink;
        String tag;

        public FallbackLogger() {


        }

        @Override
        public void logMessage(String msg) {
            if (sink != null) {
                sink.write(msg);
            }
        }

        @Override
        public void logWithArg(String pattern, Object arg) {
            if (sink != null) {
                sink.write(formatMessage(pattern, new Object[]{arg}));
            }
        }

        @Override
        public void logWithTwoArgs(String pattern, Object arg, Object arg2) {
            if (sink != null) {
                sink.write(formatMessage(pattern, new Object[]{arg, arg2}));
            }
        }

        @Override
        public void logWithArgs(String pattern, Object... args) {
            if (sink != null) {
                sink.write(formatMessage(pattern, args));
            }
        }

        @Override
        public LoggerConfiger setTag(String tag) {
            this.tag = tag;
            return this;
        }

        @Override
        public LoggerConfiger setSink(LogSink sink) {
            this.sink = sink;
            return this;
        }

        /**
         * Returns "" for a null pattern or null args; otherwise substitutes the arguments in
         * order, e.g. "a={} b={}" with [1, 2] gives "core% a=1 b=2".
         */
        public static final String formatMessage(String messagePattern, Object[] args) {
            if (messagePattern != null && args != null) {
                StringBuilder builder = new StringBuilder(messagePattern.length() + 50);
                // Every result built here starts with "core% ", except the early return below for
                // a pattern with no placeholder at all, which comes back unprefixed.
                builder.append("core% ");
                int start = 0;

                int argIndex;
                int placeholderIndex;
                // Each pass uses one argument at the next "{}". Placeholders after the last
                // argument stay literal, and arguments after the last placeholder are ignored:
                // "x={} y={}" with [1] gives "core% x=1 y={}".
                for(argIndex = 0; argIndex < args.length; ++argIndex) {
                    placeholderIndex = messagePattern.indexOf("{}", start);
                    if (placeholderIndex == -1) {
                        // start is still 0 only when the first search finds nothing, so the
                        // pattern is returned exactly as given.
                        if (start == 0) {
                            return messagePattern;
                        }

                        builder.append(messagePattern, start, messagePattern.length());
                        return builder.toString();
                    }

                    if (isEscaped(messagePattern, placeholderIndex)) {
                        // A single backslash drops out and leaves a literal "{"; argIndex steps
                        // back so that argument waits for the next placeholder. For a\{} with [5]:
                        // "a", then "{", then the remaining "}" gives "core% a{}".
                        if (!isDoubleEscaped(messagePattern, placeholderIndex)) {
                            --argIndex;
                            builder.append(messagePattern, start, placeholderIndex - 1);
                            builder.append('{');
                            start = placeholderIndex + 1;
                            continue;
                        }

                        // With two backslashes, one backslash is kept and the argument is still
                        // substituted: a\\{} with [5] gives "core% a\5".
                        builder.append(messagePattern, start, placeholderIndex - 1);
                        appendObject(builder, args[argIndex], new HashMap());
                        start = placeholderIndex + 2;
                    } else {
                        builder.append(messagePattern, start, placeholderIndex);
                        appendObject(builder, args[argIndex], new HashMap());
                        start = placeholderIndex + 2;
                    }
                }

                builder.append(messagePattern, start, messagePattern.length());
                if (argIndex < args.length - 1) {
                    return builder.toString();
                }

                return builder.toString();
            } else {
                return "";
            }
        }

        /**
         * True when the character just before index is a backslash; index 0 has no preceding
         * character.
         */
        static final boolean isEscaped(String pattern, int index) {
            if (index == 0) {
                return false;
            } else {
                return pattern.charAt(index - 1) == '\\';
            }
        }

        /**
         * Checks the character two places back, so it only makes sense after isEscaped has
         * returned true.
         */
        static final boolean isDoubleEscaped(String pattern, int index) {
            return index >= 2 && pattern.charAt(index - 2) == '\\';
        }

        /**
         * null prints "null", non-arrays print through toString, primitive arrays get their own
         * helper, and any other array recurses through appendArray, sharing seen along one call
         * chain.
         */
        private static void appendObject(StringBuilder builder, Object value, Map<Object[], Object> seen) {
            if (value == null) {
                builder.append("null");
            } else if (!value.getClass().isArray()) {
                appendSafely(builder, value);
            } else if (value instanceof boolean[]) {
                appendBooleans(builder, (boolean[]) value);
            } else if (value instanceof byte[]) {
                appendBytes(builder, (byte[]) value);
            } else if (value instanceof char[]) {
                appendChars(builder, (char[]) value);
            } else if (value instanceof short[]) {
                appendShorts(builder, (short[]) value);
            } else if (value instanceof int[]) {
                appendInts(builder, (int[]) value);
            } else if (value instanceof long[]) {
                appendLongs(builder, (long[]) value);
            } else if (value instanceof float[]) {
                appendFloats(builder, (float[]) value);
            } else if (value instanceof double[]) {
                appendDoubles(builder, (double[]) value);
            } else {
                appendArray(builder, (Object[]) value, seen);
            }

        }

        /**
         * A toString that throws does not abort formatting: the error goes to System.err and
         * "[FAILED toString()]" takes the value's place.
         */
        private static void appendSafely(StringBuilder builder, Object value) {
            try {
                String text = value.toString();
                builder.append(text);
            } catch (Throwable t) {
                System.err.println("SLF4J: Failed toString() invocation on an object of type [" + value.getClass().getName() + "]");
                t.printStackTrace();
                builder.append("[FAILED toString()]");
            }

        }

        private static void appendArray(StringBuilder builder, Object[] array, Map<Object[], Object> seen) {
            builder.append('[');
            // Arrays use identity equality as map keys, so an array nested inside itself prints
            // "...": Object[] a = {1, null}; a[1] = a gives "[1, [...]]".
            if (!seen.containsKey(array)) {
                seen.put(array, null);
                int length = array.length;

                for(int i = 0; i < length; ++i) {
                    appendObject(builder, array[i], seen);
                    if (i != length - 1) {
                        builder.append(", ");
                    }
                }

                // Removing the array once it is printed means the same array appearing twice side
                // by side prints in full both times; only true nesting is cut short.
                seen.remove(array);
            } else {
                builder.append("...");
            }

            builder.append(']');
        }

        /**
         * Each primitive-array helper from here down writes "[", the elements joined by ", ", then
         * "]", so {1, 2} gives "[1, 2]" and an empty array gives "[]"; char elements are written
         * bare.
         */
        private static void appendBooleans(StringBuilder builder, boolean[] array) {
            builder.append('[');
            int length = array.length;

            for(int i = 0; i < length; ++i) {
                builder.append(array[i]);
                if (i != length - 1) {
                    builder.append(", ");
                }
            }

            builder.append(']');
        }

        private static void appendBytes(StringBuilder builder, byte[] array) {
            builder.append('[');
            int length = array.length;

            for(int i = 0; i < length; ++i) {
                builder.append(array[i]);
                if (i != length - 1) {
                    builder.append(", ");
                }
            }

            builder.append(']');
        }

        private static void appendChars(StringBuilder builder, char[] array) {
            builder.append('[');
            int length = array.length;

            for(int i = 0; i < length; ++i) {
                builder.append(array[i]);
                if (i != length - 1) {
                    builder.append(", ");
                }
            }

            builder.append(']');
        }

        private static void appendShorts(StringBuilder builder, short[] array) {
            builder.append('[');
            int length = array.length;

            for(int i = 0; i < length; ++i) {
                builder.append(array[i]);
                if (i != length - 1) {
                    builder.append(", ");
                }
            }

            builder.append(']');
        }

        private static void appendInts(StringBuilder builder, int[] array) {
            builder.append('[');
            int length = array.length;

            for(int i = 0; i < length; ++i) {
                builder.append(array[i]);
                if (i != length - 1) {
                    builder.append(", ");
                }
            }

            builder.append(']');
        }

        private static void appendLongs(StringBuilder builder, long[] array) {
            builder.append('[');
            int length = array.length;

            for(int i = 0; i < length; ++i) {
                builder.append(array[i]);
                if (i != length - 1) {
                    builder.append(", ");
                }
            }

            builder.append(']');
        }

        private static void appendFloats(StringBuilder builder, float[] array) {
            builder.append('[');
            int length = array.length;

            for(int i = 0; i < length; ++i) {
                builder.append(array[i]);
                if (i != length - 1) {
                    builder.append(", ");
                }
            }

            builder.append(']');
        }

        private static void appendDoubles(StringBuilder builder, double[] array) {
            builder.append('[');
            int length = array.length;

            for(int i = 0; i < length; ++i) {
                builder.append(array[i]);
                if (i != length - 1) {
                    builder.append(", ");
                }
            }

            builder.append(']');
        }

    }


}
