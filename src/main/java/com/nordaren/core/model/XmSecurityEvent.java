/*
 * Carries a stream encryption event as an event type code plus a security version, which matches
 * XmEncryption's field of the same name.
 */
package com.nordaren.core.model;

/**
 * 码流加密事件（密码错误、需要密码等）
 */
public class XmSecurityEvent {
    /**
     * No constants in this class name the event codes; the raw int is stored as given.
     */
    private int mEventType;
    private int mSecurityVersion;

    public int getmEventType() {
        return mEventType;
    }

    public void setmEventType(int mEventType) {
        this.mEventType = mEventType;
    }

    public int getmSecurityVersion() {
        return mSecurityVersion;
    }

    public void setmSecurityVersion(int mSecurityVersion) {
        this.mSecurityVersion = mSecurityVersion;
    }

    @Override
    public String toString() {
        return "XmSecurityEvent{" +
                "mEventType=" + mEventType +
                ", mSecurityVersion=" + mSecurityVersion +
                '}';
    }
}
