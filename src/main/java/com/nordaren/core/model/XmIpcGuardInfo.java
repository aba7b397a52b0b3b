package com.nordaren.core.model;

/**
 * 云台守卫信息
 */
public class XmIpcGuardInfo {
}
