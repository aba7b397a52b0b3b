/*
 * Keeps one logged action in tb_log: when it occurred, a numeric action type, the action and the
 * phone environment as JSON text, and whether it was an exception case.
 */
package com.pelrelio.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrelio.db.dao.impl.LogDaoImp;

@DatabaseTable(daoClass = LogDaoImp.class, tableName = "tb_log")
public class DbXmLog {

    /**
     * Generated by the database on create, so new entries hold 0 here until they are saved.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private long occurredTime;
    @DatabaseField
    private int actionType;
    /**
     * Both JSON fields are stored as plain strings, and nothing in this class checks that they
     * parse.
     */
    @DatabaseField
    private String actionJson;
    @DatabaseField
    private String phoneEnvJson;
    @DatabaseField
    private boolean isExceptionOption;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getOccurredTime() {
        return occurredTime;
    }

    public void setOccurredTime(long occurredTime) {
        this.occurredTime = occurredTime;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getActionJson() {
        return actionJson;
    }

    public void setActionJson(String actionJson) {
        this.actionJson = actionJson;
    }

    public String getPhoneEnvJson() {
        return phoneEnvJson;
    }

    public void setPhoneEnvJson(String phoneEnvJson) {
        this.phoneEnvJson = phoneEnvJson;
    }

    public boolean isExceptionOption() {
        return isExceptionOption;
    }

    public void setExceptionOption(boolean isExceptionOption) {
        this.isExceptionOption = isExceptionOption;
    }
}
