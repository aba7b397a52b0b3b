/*
 * Static helpers that move a Calendar by whole days, reset it to midnight or a given time, and
 * compare calendars by day. The day comparisons work on startOfDay copies, so their arguments stay
 * unchanged, while previousDay, nextDay, setTimeOfDay and addMillis change the calendar passed in.
 */
package com.pelrelio.myutil.date;

import java.util.Calendar;

public class CalendarUtil {

    public static void previousDay(final Calendar calendar) {
        if (calendar == null) {
            return;
        }
        calendar.add(Calendar.DAY_OF_MONTH, -1);
    }

    public static void nextDay(final Calendar calendar) {
        if (calendar == null) {
            return;
        }
        calendar.add(Calendar.DAY_OF_MONTH, 1);
    }

    /**
     * Works on a clone, so the caller's calendar keeps its time and zone; for example, day 5 at
     * 14:35:20.123 gives day 5 at 00:00:00.000.
     */
    public static Calendar startOfDay(final Calendar base) {
        if (base == null) {
            return null;
        }
        final Calendar start = (Calendar) base.clone();
        start.set(
                base.get(Calendar.YEAR),
                base.get(Calendar.MONTH),
                base.get(Calendar.DAY_OF_MONTH),
                0,
                0,
                0);
        // The six-field set leaves milliseconds untouched, so they are cleared here; otherwise two
        // times on the same day would not compare equal in isSameDay.
        start.set(Calendar.MILLISECOND, 0);
        return start;
    }

    public static boolean isSameDay(final Calendar a, final Calendar b) {
        if (a == null || b == null) {
            return false;
        }
        final Calendar startA = startOfDay(a);
        final Calendar startB = startOfDay(b);
        return startB.equals(startA);
    }

    /**
     * Compares midnights, so day 5 at 23:00 against day 6 at 01:00 gives true, and two times on
     * the same day give false.
     */
    public static boolean isAfterDay(final Calendar before, final Calendar after) {
        if (after == null || before == null) {
            return false;
        }
        final Calendar beforeStart = startOfDay(before);
        final Calendar afterStart = startOfDay(after);
        return afterStart.after(beforeStart);
    }

    public static void setTimeOfDay(final Calendar calendar, final int hour, final int minute, final int second) {
        if (calendar == null) {
            return;
        }
        calendar.set(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                hour,
                minute,
                second);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static void addMillis(final Calendar calendar, final long millis) {
        calendar.setTimeInMillis(calendar.getTimeInMillis() + millis);
    }
}
