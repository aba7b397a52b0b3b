package com.nordaren.utils;

/**
 * {@link CopyUtils} under the name some callers use.
 */
public class CopyUtil extends CopyUtils {
}
