/*
 * Static helpers, mostly for dates and times in the device's default time zone. They build today's
 * bounds in seconds, format and parse timestamps, test a time's age against local midnight, and
 * pick the closest entry from a list of "GMT+hh:mm"-style zone labels. The zone path runs
 * findNearestTimeZoneIndex, then indexOfNearestOffset, then parseUtcOffsetMinutes. That last step
 * reads fixed character positions, so every label needs a three-character prefix, a sign,
 * two-digit hours, a colon and two-digit minutes. Each method creates its own SimpleDateFormat, so
 * no formatter is shared between calls. The class also hides the soft keyboard and produces
 * lowercase SHA-256 hex digests.
 */
package com.pelrelio.myutil;

import android.content.Context;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 通用工具类
 */

public class CommonUtils {
    /**
     * 获取一天的时间段
     *
     * @return long[2] 开始时间（10位数） 结束时间（10位数）
     */
    public static long[] getTodayBounds() throws ParseException {
        long[] longs = new long[2];
        Time mTime = new Time();
        mTime.setToNow(); // 取得系统时间。
        // Time.month is zero-based, so one is added to match the MM field of the pattern.
        int month = mTime.month + 1;
        int date = mTime.monthDay;
        int year = mTime.year;
        // The pattern carries no zone, so parsing treats both strings as wall-clock times in the
        // default time zone.
        SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        String startString = month + "/" + date + "/" + year + " " + "00:00:00";
        String endString = month + "/" + date + "/" + year + " " + "23:59:59";

        //获取时区偏移量
        Calendar cal = Calendar.getInstance();
        // The raw zone offset plus any daylight saving offset, in milliseconds; for example
        // 28800000 for UTC+8 with no DST.
        int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);

        //获取当天起始时间到1970年的毫米数，再转化成秒，最后加上时区差
        long startTime = (fmt.parse(startString).getTime() + offset) / 1000;
        //获取当天结束时间到1970年的毫米数，再转化成秒，最后加上时区差
        long endTime = (fmt.parse(endString).getTime() + offset) / 1000;

        // Index 0 is 00:00:00 and index 1 is 23:59:59 of the same day, both in seconds with the
        // offset added, so they always differ by 86399.
        longs[0] = startTime;
        longs[1] = endTime;
        return longs;
    }

    public static long[][] getRecentDayBounds() throws ParseException {
        // Row 0 holds day starts and row 1 holds day ends, eight columns each, derived from the
        // same bounds as getTodayBounds.
        long[][] longs = new long[2][8];
        Time mTime = new Time();
        mTime.setToNow(); // 取得系统时间。
        int month = mTime.month + 1;
        int date = mTime.monthDay;
        int year = mTime.year;
        SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        String startString = month + "/" + date + "/" + year + " " + "00:00:00";
        String endString = month + "/" + date + "/" + year + " " + "23:59:59";

        //获取时区偏移量
        Calendar cal = Calendar.getInstance();
        int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);

        //获取当天起始时间到1970年的毫米数，再转化成秒，最后加上时区差
        long startTime = (fmt.parse(startString).getTime() + offset) / 1000;
        //获取当天结束时间到1970年的毫米数，再转化成秒，最后加上时区差
        long endTime = (fmt.parse(endString).getTime() + offset) / 1000;

        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 8; j++) {

                if (i == 0) {
                    if (j == 0) {
                        longs[i][j] = startTime;            //当天起始
                    } else if (j == 7) {
                        // By this column startTime has already stepped back six days, so the value
                        // is S - 13*86400, where S is today's start.
                        longs[i][j] = startTime - 86400 * 7;//再往前7天
                    } else {
                        // Columns 1 to 6 move back one day each by updating startTime, giving S -
                        // 86400*j.
                        longs[i][j] = startTime - 86400;    //上一天
                        startTime = longs[i][j];
                    }
                }
                if (i == 1) {
                    if (j == 0) {
                        longs[i][j] = endTime;              //当天结束
                    } else if (j == 7) {
                        // endTime has stepped back six days by this column, so the value is E -
                        // 7*86400, where E is today's end.
                        longs[i][j] = endTime - 86400;//上一天
                    } else {
                        longs[i][j] = endTime - 86400;    //上一天
                        endTime = longs[i][j];
                    }
                }
            }
        }
        return longs;
    }

    /**
     * 获取时间字符串
     *
     * @param time 毫秒数
     * @return 数字化时间字符串, 例如: 2015-01-02 12:15:40
     */
    public static String formatDateTime(long time) {
        // Uses the default time zone and locale; 0 ms prints as 1970-01-01 08:00:00 on a UTC+8
        // device.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    /**
     * 获取时间字符串
     *
     * @param time 毫秒数
     * @return 数字化时间字符串, 例如： 12:30:00
     */
    public static String formatTime(long time) {
        // Keeps only the 24-hour clock part, so times on different days can give the same string.
        return new SimpleDateFormat("HH:mm:ss").format(new Date(time));
    }

    /**
     * 将毫秒数转换为日期
     *
     * @param time 毫秒数
     * @return 致密格式日期字符串(没有“-”), 例如: 20150101
     */
    public static String formatDateCompact(long time) {
        //  yyyy :年份,MM:月,dd:意思天,HH:小时,yy:年份
        // 格式化
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date(time);
        date.setTime(time);
        String covertTime = simpleDateFormat.format(date);
        // Logs the formatted result at debug level under a fixed tag before returning it.
        Log.d("XmTimeLineFragment", "IntTransToDatetr: after format time:" + covertTime);
        return covertTime;
    }

    /**
     * 格式化日期
     *
     * @param time 毫秒数
     * @return 格式化日期, 例如2015-05-02
     */
    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    /**
     * 将表示时间的字符串转换为以秒为单位的数字
     *
     * @param dateString 日期字符串, 如:2015-01-01 01:15:30
     * @return 以秒为单位的数字
     */
    public static long parseDateTimeToSeconds(String dateString) throws ParseException {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Parses in the default time zone and drops milliseconds by integer division; text that
        // doesn't match the pattern throws ParseException.
        return format.parse(dateString).getTime() / 1000;
    }

    /**
     * 将表示时间的字符串（致密格式）转换为以秒为单位的数字
     *
     * @param dateString 日期字符串, 如:20150101 1:15:30
     * @return 以秒为单位的数字
     */
    public static long parseCompactDateTimeToSeconds(String dateString) throws ParseException {
        DateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        // Date digits are fixed-width because the fields are adjacent, while HH after the space
        // accepts a one-digit hour such as 1:15:30.
        return format.parse(dateString).getTime() / 1000;
    }

    /**
     * 是否时间已经超过4天
     *
     * @param time 秒数
     */
    public static boolean isOlderThanFourDays(long time) throws ParseException {
        boolean isFourDaysOld;
        Time mTime = new Time();
        mTime.setToNow(); // 取得系统时间。
        int month = mTime.month + 1;
        int date = mTime.monthDay;
        int year = mTime.year;
        SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        String todayString = month + "/" + date + "/" + year + " " + "00:00:00";
        // Today's local midnight in plain epoch seconds, with no offset added as in
        // getTodayBounds, so time must also be plain epoch seconds.
        long todaytime = fmt.parse(todayString).getTime() / 1000;
        long interval = todaytime - time;
        // The test is strictly greater than 345600 s. With midnight at 1000000 and time 600000 the
        // interval is 400000, so the time counts as old; any future time gives a negative interval
        // and false.
        isFourDaysOld = interval > 60 * 60 * 24 * 4;
        return isFourDaysOld;
    }

    /**
     * 是否时间已经超过n天
     *
     * @param time         秒数
     * @param thresholdInt 阈值,单位：天
     */
    public static boolean isOlderThanDays(long time, int thresholdInt) throws ParseException {
        boolean isThresholdDaysOld;
        Time mTime = new Time();
        mTime.setToNow(); // 取得系统时间。
        int month = mTime.month + 1;
        int date = mTime.monthDay;
        int year = mTime.year;
        SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        String todayString = month + "/" + date + "/" + year + " " + "00:00:00";
        long todaytime = fmt.parse(todayString).getTime() / 1000;
        long interval = todaytime - time;
        // The product is int arithmetic, so thresholds above 24855 days overflow; a threshold of 0
        // makes any time before today's midnight count as old.
        isThresholdDaysOld = interval > 60 * 60 * 24 * thresholdInt;
        return isThresholdDaysOld;
    }

    /**
     * 获取夏令时下的时区短名, 如"GMT+08:00“
     */
    public static String getTimeZoneLongName() {
        // Passes daylight=true, so the name shows the summer offset for zones that observe one.
        return TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT);
    }

    /**
     * 获取标准时间下的时区短名
     */
    public static String getTimeZoneShortName() {
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * 找出最接近本地的时区
     *
     * @return 最接近本地时区的Index
     */
    public static int findNearestTimeZoneIndex(String[] zoneArray) {
        String zoneStr;
        Calendar cal = Calendar.getInstance();
        // DST_OFFSET is positive only while daylight saving is in effect now, and it selects the
        // daylight or standard short name.
        int offset = cal.get(Calendar.DST_OFFSET);
        if (offset > 0) {
            zoneStr = getTimeZoneLongName();
        } else {
            zoneStr = getTimeZoneShortName();
        }
        // A display name that is not three characters, a sign and hh:mm is rebuilt from the total
        // offset. For example, 19800000 ms becomes 330 minutes, which gives GMT+05:30.
        if (!zoneStr.matches("^...[+-]\\d{2}:\\d{2}.*")) {
            int total = (cal.get(Calendar.ZONE_OFFSET) + offset) / 60000;
            // Locale.US keeps the digits ASCII so parseUtcOffsetMinutes can read them.
            zoneStr = String.format(Locale.US, "GMT%c%02d:%02d", total < 0 ? '-' : '+',
                    Math.abs(total) / 60, Math.abs(total) % 60);
        }
        return indexOfNearestOffset(zoneArray, zoneStr);
    }

    /**
     * 查找最近的时区
     */
    public static int indexOfNearestOffset(String[] zoneArray, String zoneStr) {
        if (zoneArray == null || zoneArray.length == 0) {
            return -1;
        }
        int index = -1;
        // The starting bound of 100 minutes means an entry 100 or more minutes from zoneStr is
        // never chosen; if no entry is that close, the result stays -1.
        int compareValue = 100;
        for (int i = 0; i < zoneArray.length; i++) {
            // The strict < keeps the first of equally close entries. GMT+08:00 against [UTC+07:00,
            // UTC+08:00] gives differences 60 then 0, so the result is 1.
            if (Math.abs(parseUtcOffsetMinutes(zoneArray[i])
                    - parseUtcOffsetMinutes(zoneStr)) < compareValue) {
                index = i;
                compareValue = Math.abs(parseUtcOffsetMinutes(zoneArray[i])
                        - parseUtcOffsetMinutes(zoneStr));
            }
        }
        return index;
    }

    /**
     * Character 3 is the sign, characters 4-5 the hours and 7-8 the minutes, so "UTC-05:00" gives
     * -300. Any sign other than '+' counts as negative, shorter strings throw
     * StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
     */
    private static int parseUtcOffsetMinutes(String utcName) {
        // UTC-05:00(Eastern Time)
        boolean isPlus = utcName.substring(3, 4).equals("+");
        int minutes = Integer.valueOf(utcName.substring(4, 6)) * 60;
        minutes += Integer.valueOf(utcName.substring(7, 9));
        return isPlus ? minutes : -minutes;
    }

    /**
     * 格式化时分数值
     *
     * @param value 时分数值
     * @return 格式化后的时分:分钟
     */
    public static String formatHourMinute(int value) {
        // value is read as seconds. Hours don't wrap at 24 and leftover seconds are dropped, so
        // 3725 gives 01:02 and 90000 gives 25:00.
        int hour = value / 3600;
        int mimute = value / 60 % 60;
        String hourStr = "", minuteStr = "";
        // Values under 10 get a single leading zero, giving two digits; larger hours print in
        // full.
        if (hour < 10) {
            hourStr = "0" + hourStr + hour;
        } else {
            hourStr = hourStr + hour;
        }
        if (mimute < 10) {
            minuteStr = "0" + mimute;
        } else {
            minuteStr = minuteStr + mimute;
        }
        return hourStr + ":" + minuteStr;
    }

    public static boolean isMonday() {
        // Compares the fixed English name, so the result follows the default time zone's current
        // day, not the locale.
        return getWeekdayName().equals("Monday");
    }

    /**
     * 返回当前时间的weekday字符串
     * @return Sunday ~ Saturday
     */
    public static String getWeekdayName() {
        String weekName = "";
        Calendar calendar = Calendar.getInstance();
        // Names are English regardless of locale; the empty initial value is returned only if no
        // case matches.
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                weekName = "Sunday";
                break;
            case Calendar.MONDAY:
                weekName = "Monday";
                break;
            case Calendar.TUESDAY:
                weekName = "Tuesday";
                break;
            case Calendar.WEDNESDAY:
                weekName = "Wednesday";
                break;
            case Calendar.THURSDAY:
                weekName = "Thursday";
                break;
            case Calendar.FRIDAY:
                weekName = "Friday";
                break;
            case Calendar.SATURDAY:
                weekName = "Saturday";
                break;
        }
        return weekName;
    }

    public static void hideKeyboard(View view) {
        // The view supplies both the context used to find the input service and the window token
        // whose keyboard is hidden.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    public static String sha256Hex(String str) {
        MessageDigest md = null;
        // If either exception is caught, the empty string is returned instead of a digest; a null
        // str throws NullPointerException.
        String outStr = "";
        try {
            md = MessageDigest.getInstance("SHA-256");
            byte[] inputData = str.getBytes("UTF-8");
            md.update(inputData);
            // SHA-256 yields 32 bytes, so a successful result is 64 hex characters.
            outStr = toHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return outStr;
    }

    private static String toHex(byte[] hash) {
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < hash.length; i++) {
            // Masking with 0xff maps negative bytes to 0..255, and one-digit results get a leading
            // zero, so each byte gives two characters: 0x0a becomes "0a" and -1 becomes "ff".
            String hex = Integer.toHexString(0xff & hash[i]);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);

        }
        return hexString.toString();
    }

}
