/*
 * Fills placeholders in policy text with string resources and trims marked sections, builds a
 * per-camera index file name, and checks email format with a regular expression.
 */
package com.pelrelio.myutil;

import android.content.Context;
import android.text.TextUtils;

import com.pelrelio.R;
import com.pelrelio.base.FeatureFlags;

import java.util.regex.Pattern;

public class PolicyUtils {

    /**
     * Null or empty text comes back unchanged. On legacy devices "#3#" is filled in and every "//"
     * marker is dropped, keeping the text between markers. On other devices everything from the
     * first "//" through the last is cut. For example, "a//b//c" becomes "abc" or "ac". With a
     * single marker, first and last match, so only those two characters go.
     */
    public static String replacePolicyPlaceholders(Context context, String policyText) {
        if (!TextUtils.isEmpty(policyText)) {
            policyText = policyText
                    .replaceAll("#1#", context.getResources().getString(R.string.privacy_name))
                    .replaceAll("#2#", context.getResources().getString(R.string.technical_assistance));
            if (FeatureFlags.isLegacyDevice()) {
                policyText = policyText
                        .replaceAll("#3#", context.getResources().getString(R.string.privace_mail))
                        .replaceAll("//", "");
            } else {
                int firstMark = policyText.indexOf("//");
                int lastMark = policyText.lastIndexOf("//");
                if (firstMark >= 0 && lastMark >= 0 && lastMark >= firstMark) {
                    String tmp = policyText.substring(firstMark, lastMark + 2);
                    policyText = policyText.replace(tmp, "");
                }
            }
        }
        return policyText;
    }

    /**
     * Joins a fixed prefix, the serial and ".index"; a null serial becomes the text "null".
     */
    public static String getDayIndexFileName(String cameraSn) {
        return "puwell_day_" + cameraSn + ".index";
    }

    /**
     * Pattern.matches requires the whole string to fit, and the address must end in two or three
     * lowercase letters.
     */
    public static boolean isValidEmail(String account) {
        String Rule = "\\w+@(\\w+.)+[a-z]{2,3}"; //正则表达式
        boolean isMatched = Pattern.matches(Rule, account);
        if (isMatched) {
            return true;
        }
        return false;
    }
}
