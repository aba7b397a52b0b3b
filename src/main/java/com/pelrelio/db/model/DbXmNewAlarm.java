package com.pelrelio.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrelio.db.dao.impl.NewAlarmDaoImpl;

/**
 * An alarm the user has not looked at yet (call alarms), matched to tb_alarm by recordId. Times
 * are in seconds, as NewAlarmDaoImpl's int bounds.
 */
@DatabaseTable(daoClass = NewAlarmDaoImpl.class, tableName = "tb_new_alarm")
public class DbXmNewAlarm {
    /**
     * The row key is generated, so the same recordId can be stored in several rows. Nothing here
     * keeps recordId unique.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int userId;
    @DatabaseField
    private int cameraId;
    @DatabaseField
    private int recordId;
    @DatabaseField
    private int beginTime;
    @DatabaseField
    private int endTime;

    /**
     * ORMLite needs this no-argument constructor to build rows read from the table.
     */
    public DbXmNewAlarm() {
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }
}
