package com.nordaren.utils;

/**
 * {@link ScreenUtils} under the name some screens use.
 */
public class ScreenUtil extends ScreenUtils {
}
