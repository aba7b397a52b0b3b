package com.nordaren.core.model;

/**
 * 基站绑定子设备的结果
 */
public class XmBaseStationBindResult {
}
