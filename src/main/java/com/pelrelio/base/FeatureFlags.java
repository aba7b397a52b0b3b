/*
 * Fixed switches for app features, plus a loader that reads the cloud-service text from assets by
 * UI language and fills in its policy placeholders.
 */
package com.pelrelio.base;

import android.content.Context;

import com.pelrelio.myutil.PolicyUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class FeatureFlags {
    public static boolean isDebugBuild(Context context) {
        return false;
    }

    public static boolean isTestBuild(Context context) {
        return false;
    }

    public static boolean supportsPlayback() {
        return true;
    }

    public static boolean supportsShare() {
        return true;
    }

    public static boolean supportsCloud() {
        return true;
    }

    public static String loadCloudConfig(Context context){
        // Uses the language of the resources' current configuration locale, not the system default
        // locale.
        String language = context.getResources().getConfiguration().locale.getLanguage();
        try {
            InputStream is;
            // Chinese gets cloudmanul.txt; every other language, including Japanese, ends up on
            // cloudmanul-en.txt.
            if (language.equals("zh")) {
                is = context.getAssets().open("cloudmanul.txt");
            } else if (language.equals(Locale.JAPAN.getLanguage())) {
                if (language.equals("ru")){
                    is = context.getAssets().open("cloudmanul-en.txt");
                }
                else
                    is = context.getAssets().open("cloudmanul-en.txt");

            } else {
                is = context.getAssets().open("cloudmanul-en.txt");
            }
            // The whole asset is read in one call sized by available(), then decoded as UTF-8
            // before PolicyUtils replaces the placeholders.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String s = new String(buffer, "utf-8");
            return PolicyUtils.replacePolicyPlaceholders(context, s);
        } catch (IOException err) {
            // A missing or unreadable asset is rethrown unchecked, so callers get no null or
            // fallback text.
            throw new RuntimeException(err);
        }
    }

    public static boolean supportsAlarm() {
        return true;
    }

    public static boolean supportsPush() {
        return true;
    }

    public static boolean isGuideEnabled() {
        return true;
    }

    public static boolean isLegacyDevice() {
        return false;
    }
}
