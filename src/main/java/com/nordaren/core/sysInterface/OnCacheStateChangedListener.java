package com.nordaren.core.sysInterface;

/**
 * The cached info of a camera changed.
 */
public interface OnCacheStateChangedListener {
    /**
     * Only the camera id is passed, not what changed.
     */
    void onCacheStateChanged(int cameraId);
}
