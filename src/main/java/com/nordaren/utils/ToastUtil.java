package com.nordaren.utils;

/**
 * The same toasts as {@link ToastUtils}, under the name some screens use.
 */
public class ToastUtil extends ToastUtils {
}
