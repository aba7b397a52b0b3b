/*
 * Carries a rename event: a camera id and its new name string, both settable and unchecked.
 */
package com.nordaren.core.model;

/**
 * 设备改名事件
 */
public class XmRenameDev {
    private int cameraId;
    private String newName;

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }

}
