package com.nordaren.utils;

import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps for logs and records, in the phone's time zone. Times are milliseconds unless the
 * name says seconds.
 */
public class TimeUtils {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * Logs older than this many days count as expired.
     */
    private static final long EXPIRE_DAYS = 7;

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Occurrence times before this one are expired.
     */
    public static long getExpireTime() {
        // 7 × 24 × 3600 × 1000 = 604,800,000 ms. It is computed in long, so it cannot overflow
        // int.
        return currentTime() - EXPIRE_DAYS * 24L * 3600L * 1000L;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss.SSS" of now.
     */
    public static String getTimeString() {
        return format("yyyy-MM-dd HH:mm:ss.SSS", currentTime());
    }

    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    public static String formatTime(long millis) {
        return format(DATE_TIME, millis);
    }

    public static String formatDateTime(long millis) {
        return format(DATE_TIME, millis);
    }

    /**
     * Seconds are turned into milliseconds, so 1 becomes 1000.
     */
    public static String formatSeconds(long seconds) {
        return format(DATE_TIME, seconds * 1000L);
    }

    public static String format(Time time) {
        // false makes toMillis use the Time's own daylight-saving flag.
        return format(DATE_TIME, time.toMillis(false));
    }

    public static String formatTime(Time time) {
        return format(time);
    }

    private static String format(String pattern, long millis) {
        // A new SimpleDateFormat on each call, because one instance is not safe across threads.
        // Locale.US keeps the digits ASCII whatever the phone's language.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }
}
