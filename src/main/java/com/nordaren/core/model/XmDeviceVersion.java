package com.nordaren.core.model;

/**
 * 设备版本信息
 */
public class XmDeviceVersion {
}
