/*
 * Formats epoch milliseconds as text in the default locale and time zone, building a new
 * SimpleDateFormat on each call; the fixed patterns give a slashed date, an eight-digit date or a
 * 24-hour time such as "09:05".
 */
package com.pelrelio.myutil.date;

import java.text.SimpleDateFormat;

public class TimeFormatter {

    public static String format(final String pattern, final long timeMillis) {
        return new SimpleDateFormat(pattern).format(Long.valueOf(timeMillis));
    }

    public static String formatDate(final long timeMillis) {
        return format("yyyy/MM/dd", timeMillis);
    }

    public static String formatCompactDate(final long timeMillis) {
        return format("yyyyMMdd", timeMillis);
    }

    public static String formatTime(final long timeMillis) {
        return format("HH:mm", timeMillis);
    }
}
