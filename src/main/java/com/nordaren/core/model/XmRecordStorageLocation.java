/*
 * Holds a recording storage mode plus a reserved int. setMode stores any int without checking it
 * against the four MODE_ constants.
 */
package com.nordaren.core.model;

public class XmRecordStorageLocation {

    public static final int MODE_TF = 0;       /* tf卡存储 */
    public static final int MODE_CLOUD = 1;    /* 云存录像 */
    public static final int MODE_INSTABLE = 2;    /* 未安装存储 */
    public static final int MODE_TF_CLOUD = 3;    /* 同时存储 */
    private int mode;//0=sdcard1=cloud
    private int reserve1;//保留

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getReserve1() {
        return reserve1;
    }

    public void setReserve1(int reserve1) {
        this.reserve1 = reserve1;
    }


    /**
     * True only for MODE_TF_CLOUD (3). MODE_TF or MODE_CLOUD alone return false.
     */
    public boolean isTfCloudIndexBoth() {
        return mode == MODE_TF_CLOUD;
    }
}
