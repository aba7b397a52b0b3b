/*
 * Picks a DNS server string for a region from a small fixed list, using an index stored per
 * region, and rotates that index so a later lookup returns the next entry. An area of "cn", in any
 * letter case, uses the first list; every other non-empty area uses the second.
 */
package com.pelrelio.myutil;

import android.content.Context;
import android.text.TextUtils;

import com.pelrelio.myutil.prefs.PrefsUtils;

public class DnsUtils {

    private static String[] cnServers = new String[]{"", "114.114.114.114"};
    private static String[] enServers = new String[]{"", "8.8.8.8"};

    /**
     * An empty or null area returns an empty string without reading preferences; a negative stored
     * index falls back to entry 0.
     */
    public static String getDnsServer(Context context, String area) {
        if (TextUtils.isEmpty(area)) {
            return "";
        }
        boolean isCn = area.toLowerCase().equals("cn");
        if (isCn) {
            int cnNumberTmp = PrefsUtils.getInt(context, "DNS_CN_NUMBER");
            int number = cnNumberTmp <= cnServers.length && cnNumberTmp >= 0 ? cnNumberTmp : 0;
            return cnServers[number];
        } else {
            int enNumberTmp = PrefsUtils.getInt(context, "DNS_EN_NUMBER");
            int number = enNumberTmp <= enServers.length && enNumberTmp >= 0 ? enNumberTmp : 0;
            return enServers[number];
        }
    }

    /**
     * Advances the stored index and wraps to 0 once it reaches the list length, so with two
     * entries the index goes 0, 1, 0.
     */
    public static void rotateDnsServer(Context context, String area) {
        boolean isCn = area.toLowerCase().equals("cn");
        if (isCn) {
            int number = PrefsUtils.getInt(context, "DNS_CN_NUMBER") + 1;
            number = number < cnServers.length && number >= 0 ? number : 0;
            PrefsUtils.putInt(context, "DNS_CN_NUMBER", number);
        } else {
            int number = PrefsUtils.getInt(context, "DNS_EN_NUMBER") + 1;
            number = number < enServers.length && number >= 0 ? number : 0;
            PrefsUtils.putInt(context, "DNS_EN_NUMBER", number);
        }
    }
}
