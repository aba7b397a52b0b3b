package com.nordaren.core.model;

/**
 * 局域网绑定设备的结果
 */
public class XmLanBindInfo {
}
