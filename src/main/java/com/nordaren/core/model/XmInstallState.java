/*
 * Immutable holder of an install angle code, set once in the constructor.
 */
package com.nordaren.core.model;

/**
 * 安装视角（吸顶、壁挂、侧装）
 */
public class XmInstallState {
    private int mAngle;

    public XmInstallState(int mAngle) {
        this.mAngle = mAngle;
    }

    public int getmAngle() {
        return mAngle;
    }

}
