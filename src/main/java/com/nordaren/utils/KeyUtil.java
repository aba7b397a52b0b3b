package com.nordaren.utils;

/**
 * The request keys of {@link DigestUtils}: the phone-time key first, the UTC key as backup.
 */
public class KeyUtil {

    public static String getKey() {
        return DigestUtils.getKey();
    }

    public static String getBackupKey() {
        return DigestUtils.getAltKey();
    }
}
