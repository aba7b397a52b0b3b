package com.nordaren.core.sysInterface;

/**
 * Returns true for a uuid that must not be bound.
 */
public interface IDeviceBindFilter {
    /**
     * Called once for each uuid; returning false lets binding go on.
     */
    boolean filter(String uuid);
}
