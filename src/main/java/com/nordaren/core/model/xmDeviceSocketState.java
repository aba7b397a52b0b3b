/*
 * Carries a device's parameter string, version string and current status code, and interprets that
 * status through isOpen.
 */
package com.nordaren.core.model;

/**
 * Description : 设备获取状态用的数据结构
 */
public class xmDeviceSocketState {
    private String device_params;
    private String device_version;
    private int cur_status;

    public xmDeviceSocketState() {
    }

    public xmDeviceSocketState(String device_params, String device_version, int cur_status) {
        this.device_params = device_params;
        this.device_version = device_version;
        this.cur_status = cur_status;
    }

    public String getDevice_params() {
        return device_params;
    }

    public void setDevice_params(String device_params) {
        this.device_params = device_params;
    }

    public String getDevice_version() {
        return device_version;
    }

    public void setDevice_version(String device_version) {
        this.device_version = device_version;
    }

    public int getCur_status() {
        return cur_status;
    }

    public void setCur_status(int cur_status) {
        this.cur_status = cur_status;
    }

    /**
     * Only cur_status 1 counts as open; zero, negatives and any other value read as not open. An
     * instance from the no-argument constructor is therefore not open.
     */
    public boolean isOpen() {
        return this.cur_status == 1;
    }
}
