/*
 * Pairs two firmware parameter ints, value1 and value2. This class gives them no meaning and has
 * only getters, setters and toString.
 */
package com.nordaren.core.model;

/**
 * 设备固件参数
 */
public class XmFwParams {
    private int value1;
    private int value2;

    public int getValue1() {
        return value1;
    }

    public void setValue1(int value1) {
        this.value1 = value1;
    }

    public int getValue2() {
        return value2;
    }

    public void setValue2(int value2) {
        this.value2 = value2;
    }

    @Override
    public String toString() {
        return "XmFwParams{" +
                "value1=" + value1 +
                ", value2=" + value2 +
                '}';
    }
}
