/*
 * Builds one lamp-control request. itemId selects the parameter group, opts is a bitmap of which
 * fields change, and values is a 32-slot array indexed by the IPC_LED_CTRL_* field numbers.
 * addSingleLampPara sets the bit and the value together. reset returns the object to an empty
 * request for the IPC LED item.
 */
package com.nordaren.core.model;

public class XmLampControl {
    public static final int ITEMID_SYS_BASE = 0;    // 系统参数基地址

    /**
     * Item ids are offsets from ITEMID_SYS_BASE, giving 128, 129 and 150 here.
     */
    public static final int ITEMID_NORMAL_LAMP_BYTE = ITEMID_SYS_BASE + 128;    // 灯控, int 类型
    public static final int ITEMID_NORMAL_CAMERA_OPEN_STATE_BYTE =
            ITEMID_SYS_BASE + 129;    // 摄像机打开状态, int 类型

    public static final int ITEMID_NORMAL_IPC_LED_CTRL = ITEMID_SYS_BASE + 150;    // IPC全彩灯灯控

    public static final int IPC_LED_CTRL_LIGHT_ENABLE = 0;
    public static final int IPC_LED_CTRL_MODE = 1;
    public static final int IPC_LED_CTRL_THRESHOLD_LUX = 2;
    public static final int IPC_LED_CTRL_MOTION_BRIGHTNESS = 3;
    public static final int IPC_LED_CTRL_MOTION_DURATION = 4;
    public static final int IPC_LED_CTRL_NO_MOTION_BRIGHTNESS = 5;
    public static final int IPC_LED_CTRL_OPEN_TIME = 6;
    public static final int IPC_LED_CTRL_CLOSE_TIME = 7;

    public static final int LED_MODE_0_Induction = 0;    // 感应模式
    public static final int LED_MODE_1_Timer = 1;        // 定时模式
    public static final int LED_MODE_2_AlwaysOpen = 2;    // 常亮模式
    public static final int LED_MODE_3_AlwaysClose = 3;    // 常灭模式

    private int itemId;        // int,int 类型,当前修改的参数
    private int opts;        // int,需要修改参数的bitmap
    private int[] values;    // byte_32*4, __u8, 参数值数组, 最后4个参数为扩展参数
    private int reserve;

    public static int lightStateAuto = 2;
    public static int lightStateOn = 1;
    public static int lightStateOff = 0;

    public XmLampControl() {
        reset();
    }

    /**
     * Allocates a fresh 32-slot array, so an array obtained from getValues before the reset no
     * longer reflects this object.
     */
    public void reset() {
        itemId = ITEMID_NORMAL_IPC_LED_CTRL;
        opts = 0;
        reserve = 0;
        values = new int[32];
    }

    /**
     * Does not touch opts. A field outside 0 to 31 throws ArrayIndexOutOfBoundsException.
     */
    public void setValue(int field, int value) {
        values[field] = value;
    }

    private void addOpt(int field) {
        // For example, field 6 (IPC_LED_CTRL_OPEN_TIME) sets bit 64; adding fields 0 and 1 gives
        // opts 3.
        opts = opts | (1 << field);
    }

    public int getValue(int field) {
        return values[field];
    }

    public void addSingleLampPara(int field, int value) {
        addOpt(field);
        setValue(field, value);
    }

    public boolean isValid() {
        // Checks for item 128, so a freshly reset object, whose itemId is 150, reports false until
        // setItemId(128) is called.
        return (itemId == ITEMID_NORMAL_LAMP_BYTE
                && null != values);
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getOpts() {
        return opts;
    }

    public void setOpts(int opts) {
        this.opts = opts;
    }

    public int[] getValues() {
        return values;
    }

    public void setValues(int[] values) {
        this.values = values;
    }

    public int getReserve() {
        return reserve;
    }

    public void setReserve(int reserve) {
        this.reserve = reserve;
    }

    // 参数值与进度值一一对应, 不做换算
    public static int mapParaToHundredProgress(int field, int value) {
        return value;
    }

    public static int mapHundredProgressToPara(int field, int value) {
        return value;
    }
}
