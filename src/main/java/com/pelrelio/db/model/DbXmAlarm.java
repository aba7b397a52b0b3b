package com.pelrelio.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrelio.db.dao.impl.AlarmDaoImpl;

import java.io.Serializable;

/**
 * One alarm pushed by the SDK, keyed by its record id (AlarmDaoImpl looks rows up by it).
 * clientId is the user id; begin and end times are in seconds. Serializable because it is sent
 * in the "ActionData" extra and parcelled inside XmIndexAlarmFile.
 */
@DatabaseTable(daoClass = AlarmDaoImpl.class, tableName = "tb_alarm")
public class DbXmAlarm implements Serializable {
    /**
     * The caller sets the key; it is not generated. Saving a second alarm with the same recordId
     * clashes with or replaces the first row, depending on the DAO call.
     */
    @DatabaseField(id = true)
    private int recordId;
    @DatabaseField
    private int clientId;
    @DatabaseField
    private int cameraId;
    @DatabaseField
    private int deviceId;
    @DatabaseField
    private int ccid;
    @DatabaseField
    private int alarmType;
    @DatabaseField
    private int alarmCode;
    @DatabaseField
    private int alarmMode;
    /**
     * Seconds in an int reach at most 2^31-1, about 68 years past the epoch.
     */
    @DatabaseField
    private int beginTime;
    @DatabaseField
    private int endTime;
    @DatabaseField
    private int tfState;
    /**
     * Local preview picture of the alarm, deleted with the row.
     */
    @DatabaseField
    private String path;

    /**
     * ORMLite builds rows through this no-argument constructor, so it must stay even if other
     * constructors are added.
     */
    public DbXmAlarm() {
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public int getClientId() {
        return clientId;
    }

    public void setClientId(int clientId) {
        this.clientId = clientId;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setCcid(int ccid) {
        this.ccid = ccid;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public void setAlarmCode(int alarmCode) {
        this.alarmCode = alarmCode;
    }

    public void setAlarmMode(int alarmMode) {
        this.alarmMode = alarmMode;
    }

    public int getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setTfState(int tfState) {
        this.tfState = tfState;
    }

    public String getPath() {
        return path;
    }
}
