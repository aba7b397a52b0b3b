/*
 * Computes lowercase hex MD5 digests of strings encoded as UTF-8.
 */
package com.pelrelio.activity.addDevice.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /** Convenience: md5 of supplied key/str concatenation */
    public static String md5OfConcat(int key, String str) {
        // Places the int as decimal text before the string; for example, key 12 and "ab" hash the
        // string "12ab".
        return md5Hex(key + str);
    }

    /** Compute MD5 hex string of given UTF-8 input */
    public static String md5Hex(String input) {
        String digestHex = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input.getBytes("UTF-8"));
            byte[] raw = digest.digest();
            // Convert to hex
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < raw.length; i++) {
                // Masking with 0xff gives the unsigned value 0–255. Values below 16 produce one
                // hex digit and get a leading zero, so 0x0a becomes "0a" and 16 bytes always give
                // 32 characters.
                if (Integer.toHexString(raw[i] & 0xff).length() == 1) {
                    sb.append("0").append(Integer.toHexString(raw[i] & 0xff));
                } else {
                    sb.append(Integer.toHexString(raw[i] & 0xff));
                }
            }
            digestHex = sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException ex) {
            // If MD5 or UTF-8 is unavailable, the result is an empty string rather than an
            // exception.
            digestHex = "";
        }
        return digestHex;
    }
}
