/*
 * Holds one int, dateLegth, behind a getter and setter with no range check.
 */
package com.nordaren.core.model;

public class XmVideoDateLegth {
    private int dateLegth;   //录像保存天数

    public int getDateLegth() {
        return dateLegth;
    }

    public void setDateLegth(int dateLegth) {
        this.dateLegth = dateLegth;
    }
}
