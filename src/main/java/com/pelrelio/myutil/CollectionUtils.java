/*
 * Null-safe checks on arrays and lists, used elsewhere to reject missing or wrongly sized input
 * before indexing into it.
 */
package com.pelrelio.myutil;

import java.util.List;

/**
 * 集合工具类
 */

public class CollectionUtils {
    public static boolean hasLength(float[] values, int length) {
        return values != null && values.length == length;
    }

    public static <T> boolean isNullOrEmpty(List<T> list) {
        return list == null || list.isEmpty();
    }
}
