package com.nordaren.core.sysInterface;

/**
 * IOT设备管理器接口
 */
public interface IXmIotDevManager{
}
