package com.nordaren.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * MD5 digests, and the hour keys the service requests carry: the MD5 of the hour stamp
 * "yyyyMMddHH", reckoned in the phone's time zone (currentHourKey, getKey) or in UTC (hourKey,
 * getAltKey); a caller whose key is refused retries with the other.
 */
public class DigestUtils {

    private static final String HOUR_PATTERN = "yyyyMMddHH";

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of s.
     */
    public static String md5HexUtf8(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return ByteUtils.bytesToHex(md.digest(s.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Key of the hour holding the date, in the phone's time zone.
     */
    public static String getKeyForDate(Date date) {
        return hourKey(date, TimeZone.getDefault());
    }

    public static String currentHourKey() {
        return getKeyForDate(new Date());
    }

    public static String getKey() {
        return currentHourKey();
    }

    /**
     * Key of the current hour in UTC.
     */
    public static String hourKey() {
        return hourKey(new Date(), TimeZone.getTimeZone("UTC"));
    }

    public static String getAltKey() {
        return hourKey();
    }

    private static String hourKey(Date date, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(HOUR_PATTERN, Locale.US);
        format.setTimeZone(zone);
        return md5HexUtf8(format.format(date));
    }
}
