/*
 * Pairs a camera id with a free-form JSON parameter string; both can be given through the
 * two-argument constructor or set later.
 */
package com.nordaren.core.model;

public class XmIotDevice {
    private int mCameraId;
    private String devPara; // 设备透传参数, 只要是 Json, 可以填任意数据

    public XmIotDevice() {
    }

    public XmIotDevice(int cameraId, String para) {
        this.mCameraId = cameraId;
        this.devPara = para;
    }

    public int getmCameraId() {
        return mCameraId;
    }

    public void setmCameraId(int mCameraId) {
        this.mCameraId = mCameraId;
    }

    public String getDevPara() {
        return devPara;
    }

    public void setDevPara(String devPara) {
        this.devPara = devPara;
    }
}
