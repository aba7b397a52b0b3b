package com.nordaren.utils;

/**
 * The form post of {@link HttpsUtils} under the name some screens use.
 */
public class HttpUtil {

    public static String post(String url, String form, int timeoutMs) {
        return HttpsUtils.postForm(url, form, timeoutMs);
    }
}
