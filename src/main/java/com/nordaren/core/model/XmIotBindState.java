/*
 * Holds one IOT bind state int; the setter stores any value unchecked.
 */
package com.nordaren.core.model;

/**
 * IOT 设备绑定状态：0、1 绑定中，2 绑定失败
 */
public class XmIotBindState {
    private int bindState;

    public int getBindState() {
        return bindState;
    }

    public void setBindState(int bindState) {
        this.bindState = bindState;
    }

}
