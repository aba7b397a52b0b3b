package com.nordaren.core.model;

/**
 * 报警开关与报警配置
 */
public class XmAlarmInfo {
    /**
     * 16 slots; mode[1] carries the push/sound flags, 100 (0x64) in a slot means "unchanged".
     */
    protected int[] mode;
    /**
     * 4 sensitivity slots (fire, PIR, motion ...); -1 means "unchanged".
     */
    protected int[] reserve1;
    /**
     * Raw bytes with no stated layout; toString leaves this field out.
     */
    protected byte[] reserve2;
    /**
     * Switch state of legacy firmware: 1 on, 0 off, -1 unchanged.
     */
    protected int state;

    /**
     * A partial update: the state stays -1 (unchanged) unless set.
     */
    public XmAlarmInfo() {
        state = -1;
    }

    /**
     * Sets the legacy switch directly, for example 1 on or 0 off; mode and reserve1 stay null
     * until set.
     */
    public XmAlarmInfo(int state) {
        this.state = state;
    }

    public int[] getMode() {
        return mode;
    }

    public void setMode(int[] mode) {
        this.mode = mode;
    }

    public int[] getReserve1() {
        return reserve1;
    }

    public void setReserve1(int[] reserve1) {
        this.reserve1 = reserve1;
    }

    public byte[] getReserve2() {
        return reserve2;
    }

    public void setReserve2(byte[] reserve2) {
        this.reserve2 = reserve2;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for an unset array, so a partial update logs without
        // throwing.
        return "XmAlarmInfo{" +
                "mode=" + java.util.Arrays.toString(mode) +
                ", reserve1=" + java.util.Arrays.toString(reserve1) +
                ", state=" + state +
                '}';
    }
}
