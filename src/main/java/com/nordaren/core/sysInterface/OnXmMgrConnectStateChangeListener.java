package com.nordaren.core.sysInterface;

/**
 * Connection state of the manager server.
 */
public interface OnXmMgrConnectStateChangeListener {
    /**
     * connected is the state after the change.
     */
    void onChange(boolean connected);
}
