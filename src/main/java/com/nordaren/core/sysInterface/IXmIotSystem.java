package com.nordaren.core.sysInterface;

/**
 * IOT系统接口
 */
public interface IXmIotSystem {
}
