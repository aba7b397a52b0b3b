/*
 * Mutable value object for one alarm, with every int field defaulting to 0. The distributor hands
 * it to each AlarmListener by casting eventData of EVENT_ALARM. Every listener therefore sees the
 * same instance, and a setter called in one listener is visible to the next.
 */
package com.nordaren.core.model;

/**
 * 报警事件，由底层推送（XmSysEvent.AlarmListener）
 */
public class XmAlarm {
    private int mAlarmType;// 报警类型，40 为呼叫，44 为低电量
    private int mCameraId;
    private int mAlarmCode;
    private int mAlarmMode;
    private int mBeginTime;// 开始时间，单位秒
    private int mEndTime;// 结束时间，单位秒
    private int mCcid;
    private int mClientId;// 用户ID
    private int mDeviceId;
    private int mRecordId;// 报警记录ID
    private int mTfState;// TF 卡状态

    /**
     * Getters and setters keep the m prefix of the field names, e.g. getmAlarmType reads
     * mAlarmType.
     */
    public int getmAlarmType() {
        return mAlarmType;
    }

    /**
     * Setters store the value as given, without range checks.
     */
    public void setmAlarmType(int mAlarmType) {
        this.mAlarmType = mAlarmType;
    }

    public int getmCameraId() {
        return mCameraId;
    }

    public void setmCameraId(int mCameraId) {
        this.mCameraId = mCameraId;
    }

    public int getmAlarmCode() {
        return mAlarmCode;
    }

    public void setmAlarmCode(int mAlarmCode) {
        this.mAlarmCode = mAlarmCode;
    }

    public int getmAlarmMode() {
        return mAlarmMode;
    }

    public void setmAlarmMode(int mAlarmMode) {
        this.mAlarmMode = mAlarmMode;
    }

    public int getmBeginTime() {
        return mBeginTime;
    }

    public void setmBeginTime(int mBeginTime) {
        this.mBeginTime = mBeginTime;
    }

    public int getmEndTime() {
        return mEndTime;
    }

    public void setmEndTime(int mEndTime) {
        this.mEndTime = mEndTime;
    }

    public int getmCcid() {
        return mCcid;
    }

    public void setmCcid(int mCcid) {
        this.mCcid = mCcid;
    }

    public int getmClientId() {
        return mClientId;
    }

    public void setmClientId(int mClientId) {
        this.mClientId = mClientId;
    }

    public int getmDeviceId() {
        return mDeviceId;
    }

    public void setmDeviceId(int mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public int getmRecordId() {
        return mRecordId;
    }

    public void setmRecordId(int mRecordId) {
        this.mRecordId = mRecordId;
    }

    public int getmTfState() {
        return mTfState;
    }

    public void setmTfState(int mTfState) {
        this.mTfState = mTfState;
    }

    /**
     * Lists every field by name in declaration order, so an alarm can be logged in one line; unset
     * fields print as 0.
     */
    @Override
    public String toString() {
        return "XmAlarm{" +
                "mAlarmType=" + mAlarmType +
                ", mCameraId=" + mCameraId +
                ", mAlarmCode=" + mAlarmCode +
                ", mAlarmMode=" + mAlarmMode +
                ", mBeginTime=" + mBeginTime +
                ", mEndTime=" + mEndTime +
                ", mCcid=" + mCcid +
                ", mClientId=" + mClientId +
                ", mDeviceId=" + mDeviceId +
                ", mRecordId=" + mRecordId +
                ", mTfState=" + mTfState +
                '}';
    }
}
