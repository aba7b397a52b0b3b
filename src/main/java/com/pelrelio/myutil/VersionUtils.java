/*
 * Decides whether a version string is supported for type code 0, 1 or 2 by looking for year
 * markers; any other code gets false.
 */
package com.pelrelio.myutil;

import com.nordaren.utils.LogUtil;

/**
 * 版本支持工具类
 */

public class VersionUtils {
    /**
     * Each type code reads its own list: 0 uses LEGACY_YEARS, 1 uses STANDARD_YEARS and 2 uses
     * NEW_YEARS.
     */
    public static final String[] LEGACY_YEARS = {"2014", "2015", "2016", "2017"};
    public static final String[] STANDARD_YEARS = {"2014", "2015", "2016", "2017"};
    public static final String[] NEW_YEARS = {"2014", "2015", "2016", "2017"};
    public static boolean isVersionSupported(int version, String ver) {
        boolean isSupport = false;
        if (version == 1) {
            isSupport = matchesVersion(ver, STANDARD_YEARS);

        } else if (version == 0) {
            isSupport = matchesVersion(ver, LEGACY_YEARS);

        } else if (version == 2) {
            if (ver.contains("V3.02.80") && ver.contains("2017")) { //V3.02.80的2017版本不支持
                isSupport = false;
            } else {
                isSupport = matchesVersion(ver, NEW_YEARS);
            }
        }
        return isSupport;
    }

    private static boolean matchesVersion(String curVer, String[] supportedVerYearStrs) {
        boolean isSupport = false;
        LogUtil.d("AAAAAEEEEE", "XmVersionUtils version:" + curVer);
        // A null or empty year list means no restriction and accepts any version.
        if (supportedVerYearStrs == null || supportedVerYearStrs.length == 0) {
            isSupport = true;
            return isSupport;
        }
        // Strings containing "V3.02.70" pass without any year check.
        if (curVer.contains("V3.02.70")) {
            isSupport = true;
            return isSupport;
        }
        // A year match counts only if the string lacks "_V". Because that test doesn't depend on
        // the year, any string containing "_V" and no "V3.02.70" is rejected: "V3.01_2016" passes,
        // but "X_V2016" fails.
        for (String date : supportedVerYearStrs) {
            if (!curVer.contains(date)) {
                continue;
            }
            if (curVer.contains("_V")) {
                continue;
            }
            isSupport = true;
            break;
        }
        return isSupport;
    }
}
