/*
 * Maps the three panorama ranges to the ints 0, 1 and 2.
 */
package com.nordaren.core.model;

/**
 * 360 全景拍摄的范围；value 传给底层拼接
 */
public enum XmPtzMode {
    SmallPtz(0),
    MidPtz(1),
    LargePtz(2);

    public final int value;

    XmPtzMode(int value) {
        this.value = value;
    }
}
