package com.nordaren.core.model;

/**
 * 用于判断版本下，是否可以使用某接口，或者某功能。
 */
public enum XmVersionFeatureIndependent {
    /**
     * 是否支持alarm_index实时流功能。
     */
    VFI_SUPPORT_ALARM_INDEX,
}
