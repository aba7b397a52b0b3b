package com.nordaren.core.model;

/**
 * 设备端 APP 版本信息
 */
public class XmAppVersion {
}
