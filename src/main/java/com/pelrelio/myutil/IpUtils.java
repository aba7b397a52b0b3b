/*
 * Converts IPv4 addresses between dotted strings and numbers, with the first dotted field in the
 * lowest byte, and packs two bytes into an int.
 */
package com.pelrelio.myutil;

import android.text.TextUtils;

public class IpUtils {

    /**
     * Each byte is masked and then shifted down, so the lowest byte prints first.
     */
    public static String longToIp(long ip) {
        StringBuffer sb = new StringBuffer("");
        sb.append(String.valueOf(ip & 0x000000FF)).append(".");
        sb.append(String.valueOf((ip & 0x0000FFFF) >>> 8)).append(".");
        sb.append(String.valueOf((ip & 0x00FFFFFF) >>> 16)).append(".");
        sb.append(String.valueOf(ip >>> 24));
        return sb.toString();
    }

    /**
     * Returns 0 for empty input, a count other than four fields, a non-number or a field outside 0
     * to 255. Field i is shifted left by 8 times i, so 1 and 2 in the first two places give 1 +
     * 512 = 513 in the low bits.
     */
    public static int ipToInt(String addr) {
        if (TextUtils.isEmpty(addr)) {
            return 0;
        }
        String[] ips = addr.split("\\.");
        if (ips == null || ips.length != 4) {
            return 0;
        }
        int ipInt = 0;
        for (int i = 0; i < ips.length; i++) {
            String ipStr = ips[i];
            try {
                int ipValue = Integer.valueOf(ipStr);
                if (ipValue < 0 || ipValue > 255) {
                    return 0;
                }
                ipInt += (ipValue << (i * 8));
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                return 0;
            }
        }
        return ipInt;
    }

    /**
     * Reverse of ipToInt; the top field uses an unsigned shift, so values of 128 and above print
     * as positive.
     */
    public static String intToIp(int addr) {
        return(addr & 0xFF) + "." + ((addr >> 8) & 0xFF) + "." +
                ((addr >> 16) & 0xFF) + "." + (addr >>> 24);
    }

    /**
     * Returns 0 when either byte is 0; otherwise a becomes the high byte, so 1 and 2 give 258.
     */
    public static int combineBytes(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        return (a << 8) + b;
    }

}
