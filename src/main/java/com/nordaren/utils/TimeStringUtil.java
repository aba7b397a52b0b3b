package com.nordaren.utils;

/**
 * {@link TimeUtils} under the name some screens use.
 */
public class TimeStringUtil extends TimeUtils {
}
