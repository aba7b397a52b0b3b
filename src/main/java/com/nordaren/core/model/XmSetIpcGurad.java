package com.nordaren.core.model;

/**
 * 云台守卫设置参数
 */
public class XmSetIpcGurad {
}
