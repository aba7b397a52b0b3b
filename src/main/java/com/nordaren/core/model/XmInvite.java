/*
 * Carries a P2P invite event: the device id and the software version string reported with it, both
 * settable.
 */
package com.nordaren.core.model;

/**
 * P2P 邀请事件
 */
public class XmInvite {
    private int mDeviceId;
    private String mSoftwareVersion;

    public int getmDeviceId() {
        return mDeviceId;
    }

    public void setmDeviceId(int mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public String getmSoftwareVersion() {
        return mSoftwareVersion;
    }

    public void setmSoftwareVersion(String mSoftwareVersion) {
        this.mSoftwareVersion = mSoftwareVersion;
    }

}
