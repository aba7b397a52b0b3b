/*
 * Maps the default locale's language to a two-letter code: "zh" becomes "cn", and every other
 * language becomes "en" whatever the region.
 */
package com.pelrelio.myutil;

import java.util.Locale;

/**
 * 语言地区工具类
 */

public class LocaleUtils {
    /**
     * 获取语言代码
     *
     * @return 语言代码(2位), cn:中文,<br/>
     * en:英文
     */
    public static String getLanguageCode() {
        String language = Locale.getDefault().getLanguage();
        String languageCode;
        if (language.equals("zh")) {
            languageCode = "cn";
        } else {
            languageCode = "en";// default
        }
        return languageCode;
    }
}
