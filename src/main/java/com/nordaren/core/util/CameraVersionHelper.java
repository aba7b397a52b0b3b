/*
 * Answers whether a camera firmware version string supports a feature code. The oldest features
 * are checked by release-year substrings and special version markers. Newer ones take the last
 * '_'-separated part of the version, turn it into a number with versionToNumber, and compare it
 * with a per-feature minimum, either strictly or inclusively. The call-combine and alarm-index
 * checks parse the same string their own way, and the bothTfCloudAlarm methods delegate to
 * isFeatureSupported.
 */
package com.nordaren.core.util;

import android.text.TextUtils;

import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.model.XmVersionFeatureIndependent;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.StringUtil;

public class CameraVersionHelper {

    /**
     * Feature codes compared with the feature argument; their numeric order matters, because
     * isFeatureSupported rejects non-year features whose code is below ptzGuardAndApVersion.
     */
    public static final int encryptionVersion = XmVersionFeature.Version_Encryption.value;
    public static final int shakeTraceVersion = XmVersionFeature.Version_ShakeTrace.value;
    public static final int tfAndMicroVersion = XmVersionFeature.Version_TfAndMicro.value;
    public static final int ptzGuardAndApVersion = XmVersionFeature.Version_PTZGuardAndAp.value;
    public static final int netTfIndexFileVersion = XmVersionFeature.Version_NetTfIndexFile.value;
    public static final int fireSmartVersion = XmVersionFeature.Version_FireSmart.value;
    public static final int minCloudIpcVersion6 = XmVersionFeature.Version_MinCloudIPCVersion6.value;
    public static final int version31270 = XmVersionFeature.Version_V31270.value;
    public static final int vrTspVersion = XmVersionFeature.Version_VRTSP.value;
    public final static int bothTfCloudAlarmVersion = XmVersionFeature.Version_BothTfCloudAlarm.value;
    public static final int callCombineAlarmVersion = XmVersionFeature.VERSION_SUPPORT_CALL_COMBINE_ALARM.value;

    public static final String[] encryptionYears = { "2014", "2015",
            "2016","2017" };// 支持加密版本的年份
    public static final String[] shakeTraceYears = { "2014", "2015",
            "2016","2017" };// 支持抖动轨迹版本的年份
    public static final String[] tfAndMicroYears = { "2014", "2015",
            "2016","2017" };// 支持TF卡和麦克风版本的年份

    public static boolean isFeatureSupported(int feature, String version) {
        if (!StringUtil.isNotEmpty(version))
            return false;
        String minSupportedVersion = "";

        // nonStrict picks >= over >, so for ptzGuardAndAp and fireSmart a version equal to the
        // minimum is still unsupported, while the other thresholds accept it.
        boolean nonStrict = false;
        if (feature == shakeTraceVersion)
            return containsSupportedYear(version, shakeTraceYears);
        else if (feature == encryptionVersion)
            return containsSupportedYear(version, encryptionYears);
        else if (feature == tfAndMicroVersion) {

            // This marker combined with year 2017 is rejected before the year check runs.
            if(version.contains("V3.02.80") && version.contains("2017"))
                return false;

            return containsSupportedYear(version, tfAndMicroYears);
        }
        else if (feature < ptzGuardAndApVersion)
            return false;
        else if (feature == ptzGuardAndApVersion)
            minSupportedVersion = "V3.05.70";
        else if (feature == minCloudIpcVersion6) {
            minSupportedVersion = "V3.08.10";
            nonStrict = true;
        }
        else if (feature == fireSmartVersion)
            minSupportedVersion = "V3.06.70";
        else if (feature == netTfIndexFileVersion) {
            minSupportedVersion = "V3.07.10";
            nonStrict = true;
        }
        else if (feature == version31270) {
            minSupportedVersion = "V3.12.70";
            nonStrict = true;
        }
        else if (feature == vrTspVersion) {
            minSupportedVersion = "V3.13.70";
            nonStrict = true;
        }else if(feature == bothTfCloudAlarmVersion){
            minSupportedVersion = "V3.15.70";
            nonStrict = true;
        } else
            return false;

        // For "X_Y_V3.13.70" and vrTspVersion (minimum V3.13.70, nonStrict) both sides are 31370,
        // so the feature counts as supported.
        return isVersionAtLeast(version, minSupportedVersion, nonStrict);
    }

    public static boolean isCallCombineAlarmSupported(int feature, String version) {
        if (TextUtils.isEmpty(version)) {
            return false;
        }
        if (feature != callCombineAlarmVersion) return false;

        // For "X_Y_V3.16.10" the minor field is 16, so call-combine alarms are supported; a
        // version that fails to parse yields 0 and false.
        if (parseMinorVersion(version) >= 16) {
            return true;
        }

        return false;
    }

    private static int parseMinorVersion(String version) {
        if (TextUtils.isEmpty(version)) {
            return 0;
        }
        String versionCodeStr = version;
        // Needs at least three '_' parts and a last part that contains "V" and has at least three
        // dot-separated fields; anything else gives 0.
        String[] res = versionCodeStr.split("_");
        if (res.length > 2) {
            String realVersionCode = res[res.length - 1];
            if (!realVersionCode.contains("V")) {
                return 0;
            }
            String iosVersionParts[] = realVersionCode.split("\\.");
            if (iosVersionParts.length < 3) {
                return 0;
            }
            int minor = 0;
            try {
                minor = Integer.valueOf(iosVersionParts[1]);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
            return minor;
        }
        return 0;
    }


    private static boolean isVersionAtLeast(String version,
                                            String minSupportedVersion, boolean nonStrict) {
        // Same shape rules as parseMinorVersion: fewer than three '_' parts, or a last part
        // without "V", means unsupported.
        String[] res = version.split("_");
        if (res.length > 2) {
            if (!res[res.length - 1].contains("V")) {
                return false;

            }

            if (nonStrict) {

                int curVersNum = versionToNumber(res[res.length - 1]);
                int refVersionNum = versionToNumber(minSupportedVersion);
                if (curVersNum >= refVersionNum) {
                    return true;
                }
                return false;

            }
            int curVersNum = versionToNumber(res[res.length - 1]);
            int refVersionNum = versionToNumber(minSupportedVersion);
            if (curVersNum > refVersionNum) {
                return true;
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * 判断字符串中是否包含指定年份
     */
    private static boolean containsSupportedYear(String version,
                                                 String[] supportedYear) {
        LogUtil.Logger2.d("AAAAAEEEEE", "XmVersionCheckUtil version:"
                + version);
        // An empty or null year list accepts every version, and the "V3.02.70" marker is accepted
        // whatever its year.
        if (supportedYear == null || supportedYear.length == 0)
            return true;
        // V3.02.70 视为支持所有功能
        if (version.contains("V3.02.70"))
            return true;
        // A year only counts when the string contains no "_V" anywhere, so strings in the
        // '_'-separated V format fail here.
        for (String year : supportedYear) {
            if (version.contains(year) && !version.contains("_V")) {
                return true;
            }
        }
        return false;
    }

    /**
     * "V3.12.70" becomes 3*10000 + 12*100 + 70 = 31270. Only the first two characters of the third
     * field count, and any parse failure (missing field, non-digits) returns 0.
     */
    private static int versionToNumber(String version) {

        int number = 0;
        String iosVersionParts[] = version.split("\\.");
        try {
            int subFix = Integer.valueOf(iosVersionParts[2].substring(0, 2));
            int minor = Integer.valueOf(iosVersionParts[1]);
            number = Integer.valueOf(iosVersionParts[0].substring(1)) * 10000 + minor * 100 + subFix;
        } catch (Exception ex) {

        }
        return number;

    }

    public static boolean isBothTfCloudAlarmSupported(String version){
        return isFeatureSupported(bothTfCloudAlarmVersion, version);
    }

    public static boolean isBothTfCloudAlarmAvailable(String version){
        return isFeatureSupported(bothTfCloudAlarmVersion, version);
    }

    /**
     * Only VFI_SUPPORT_ALARM_INDEX is recognised; every other value returns false.
     */
    public static boolean isIndependentFeatureSupported(XmVersionFeatureIndependent independent, String version){
        if (XmVersionFeatureIndependent.VFI_SUPPORT_ALARM_INDEX.equals(independent)) {
            return isAlarmIndexSupported(version);
        }
        return false;
    }

    private static boolean isAlarmIndexSupported(String version){
        if (TextUtils.isEmpty(version)) {
            return false;
        }
        // The eighth character (index 7) must exist and differ from "3", and any string containing
        // "XM" fails whatever that character is: "ABCDEFG4" passes, "ABCDEFG3" fails.
        boolean isSuppertIndex = version.length() >= 8? !"3".equals(version.substring(7, 8)) : false;
        return version.contains("XM") ? false : isSuppertIndex;
    }

}
