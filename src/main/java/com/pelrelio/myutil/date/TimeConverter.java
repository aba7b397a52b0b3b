/*
 * Converts between epoch seconds and milliseconds and finds the first and last second of a
 * calendar day. Each fill method writes into a caller array of at least two slots: index 0 gets
 * the day start and index 1 gets 23:59:59, both in seconds. Each does nothing on null or short
 * input. The remaining methods read the default-zone Calendar.
 */
package com.pelrelio.myutil.date;

import java.util.Calendar;

public class TimeConverter {

    public static void fillDayBoundsWithOffset(final Calendar reference, final long[] startAndEnd) {
        if (reference == null || startAndEnd == null || startAndEnd.length < 2) {
            return;
        }
        final int year = reference.get(Calendar.YEAR);
        final int month = reference.get(Calendar.MONTH);
        final int day = reference.get(Calendar.DAY_OF_MONTH);

        // The clones keep the reference's milliseconds, and the division by 1000 drops them for
        // times after the epoch.
        final Calendar dayStart = (Calendar) reference.clone();
        dayStart.set(year, month, day, 0, 0, 0);

        final Calendar dayEnd = (Calendar) reference.clone();
        dayEnd.set(year, month, day, 23, 59, 59);

        // In a zone at +8 hours with no DST this is 28,800,000 ms, so both bounds come out 28,800
        // seconds later than fillDayBounds gives.
        final long zoneOffset = reference.get(Calendar.ZONE_OFFSET) + reference.get(Calendar.DST_OFFSET);

        long dayStartMs = dayStart.getTimeInMillis() + zoneOffset;
        long dayEndMs = dayEnd.getTimeInMillis() + zoneOffset;
        startAndEnd[0] = dayStartMs / 1000;
        startAndEnd[1] = dayEndMs / 1000;
    }

    public static void fillDayBounds(final Calendar reference, final long[] startAndEnd) {
        if (reference == null || startAndEnd == null || startAndEnd.length < 2) {
            return;
        }
        final int year = reference.get(Calendar.YEAR);
        final int month = reference.get(Calendar.MONTH);
        final int day = reference.get(Calendar.DAY_OF_MONTH);

        final Calendar dayStart = (Calendar) reference.clone();
        dayStart.set(year, month, day, 0, 0, 0);

        final Calendar dayEnd = (Calendar) reference.clone();
        dayEnd.set(year, month, day, 23, 59, 59);

        startAndEnd[0] = dayStart.getTimeInMillis() / 1000;
        startAndEnd[1] = dayEnd.getTimeInMillis() / 1000;
    }

    public static long toLocalMillis(final long secondsSinceEpochUtc) {
        final Calendar calendar = Calendar.getInstance();
        final long millis = secondsSinceEpochUtc * 1000;
        // The offset is taken at the current moment in the default zone; for example, 1000 seconds
        // at +1 hour gives 1,000,000 − 3,600,000 = −2,600,000 ms.
        final long offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        calendar.setTimeInMillis(millis - offset);
        return calendar.getTimeInMillis();
    }

    public static long fromSeconds(final long secondsSinceEpoch) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(secondsSinceEpoch * 1000);
        return calendar.getTimeInMillis();
    }

    /**
     * For 3600 this is today's local midnight plus 3,600,000 ms, which is 01:00 today.
     */
    public static long todayPlusSeconds(final long secondsSinceStartOfDay) {
        final Calendar startOfDay = CalendarUtil.startOfDay(Calendar.getInstance());
        return startOfDay.getTimeInMillis() + secondsSinceStartOfDay * 1000;
    }
}
