/*
 * Models device sound settings as a bitmap of prompt-sound switches (values), a bitmap marking
 * what a request changes (options) and three volume levels. The nested enums give each switch or
 * level its mask. Prompt switches use 0x1 through 0x400, FollowAlarm uses 0x800 and the levels use
 * 0x10000 through 0x40000, so no two masks overlap and one options int can mark any mix of them.
 */
package com.nordaren.core.model;

/**
 * 设备声音设置。values 为提示音开关的位图，options 标记本次要修改的位；
 * tipvolume、intercomvolume、micvolume 为音量大小
 */
public class XmVolume {

    /**
     * Prompt-sound switches, one bit each in values/options.
     */
    public enum TipVolumeType {
        /**
         * Each constant takes the next single bit up, from bit 0 through bit 10.
         */
        StreamType(0x1),
        Welcome(0x2),
        NetConnect(0x4),
        DingDong(0x8),
        SsidInput(0x10),
        PswErr(0x20),
        UpgradeStart(0x40),
        NetConnectErr(0x80),
        UpgradeSuc(0x100),
        DhcpErr(0x200),
        BreathLightState(0x400);

        public final int mType;

        TipVolumeType(int mType) {
            this.mType = mType;
        }
    }

    /**
     * Other switches carried in the same bitmap.
     */
    public enum ExtraType {
        /**
         * FollowAlarm takes bit 11, the bit directly above BreathLightState, and is tested in
         * values the same way as the prompt switches.
         */
        FollowAlarm(0x800);

        public final int mType;

        ExtraType(int mType) {
            this.mType = mType;
        }
    }

    /**
     * Volume levels; their bit in options marks the level field as changed.
     */
    public enum VolumeValueType {
        /**
         * These masks start at bit 16, above every switch bit, so setting one in options leaves
         * the switch bits untouched.
         */
        TipVolume(0x10000),
        IntercomVolume(0x20000),
        MicVolume(0x40000);

        public final int mType;

        VolumeValueType(int mType) {
            this.mType = mType;
        }
    }

    /**
     * control is not included in toString, and this class gives it no meaning.
     */
    private int control;
    /**
     * To change only the Welcome prompt and the tip volume, options = Welcome | TipVolume = 0x2 |
     * 0x10000 = 0x10002; values then carries the new Welcome bit and tipvolume the new level.
     */
    private int options;
    /**
     * Test a switch with (values & type.mType) != 0, set it with values | mType, and clear it with
     * values & ~mType.
     */
    private int values;
    private int tipvolume;
    private int intercomvolume;
    private int micvolume;

    public int getControl() {
        return control;
    }

    public void setControl(int control) {
        this.control = control;
    }

    public int getOptions() {
        return options;
    }

    public void setOptions(int options) {
        this.options = options;
    }

    public int getValues() {
        return values;
    }

    public void setValues(int values) {
        this.values = values;
    }

    public int getTipvolume() {
        return tipvolume;
    }

    public void setTipvolume(int tipvolume) {
        this.tipvolume = tipvolume;
    }

    public int getIntercomvolume() {
        return intercomvolume;
    }

    public void setIntercomvolume(int intercomvolume) {
        this.intercomvolume = intercomvolume;
    }

    public int getMicvolume() {
        return micvolume;
    }

    public void setMicvolume(int micvolume) {
        this.micvolume = micvolume;
    }

    @Override
    public String toString() {
        return "XmVolume{" +
                "options=" + options +
                ", values=" + values +
                ", tipvolume=" + tipvolume +
                ", intercomvolume=" + intercomvolume +
                ", micvolume=" + micvolume +
                '}';
    }
}
