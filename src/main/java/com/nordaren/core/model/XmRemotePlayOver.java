/*
 * Carries only the camera id of a remote playback that ended.
 */
package com.nordaren.core.model;

/**
 * 远程回放结束事件
 */
public class XmRemotePlayOver {
    private int mCameraId;

    public int getmCameraId() {
        return mCameraId;
    }

    public void setmCameraId(int mCameraId) {
        this.mCameraId = mCameraId;
    }

}
