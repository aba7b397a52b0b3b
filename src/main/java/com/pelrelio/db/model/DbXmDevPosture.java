/*
 * Holds a saved posture for a device in tb_dev_posture: a horizontal angle, a pitch angle, a
 * display name and a kind. Static factories build the built-in postures for a given device, and
 * one shared AddPosture entry carries the type DevPostureAdd.
 */
package com.pelrelio.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrelio.R;
import com.pelrelio.base.PelrelioApplication;
import com.pelrelio.db.dao.impl.DevPostureDaoImpl;

@DatabaseTable(daoClass = DevPostureDaoImpl.class, tableName = "tb_dev_posture")
public class DbXmDevPosture {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int deviceId;
    @DatabaseField
    private int horAngle;
    @DatabaseField
    private int pitchAngle;
    @DatabaseField
    private String name;
    @DatabaseField
    private int type;


    public DbXmDevPosture() {
    }

    public DbXmDevPosture(int deviceId, int horAngle, int pitchAngle, String name, int type) {
        this.deviceId = deviceId;
        this.horAngle = horAngle;
        this.pitchAngle = pitchAngle;
        this.name = name;
        this.type = type;
    }

    /**
     * DevAdded shares the value 0 with an unset int, so a row whose type was never written reads
     * back as DevAdded.
     */
    public static final int DevInner = 1;
    public static final int DevPostureAdd = 2;
    public static final int DevAdded = 0;
    public static final int SideHorAngle = 0;
    public static final int SidePitchAngle = 0;
    public static final int TopPitchAngle = 90;
    public static final int TopHorAngle = 0;
    /**
     * Built once when the class loads, so PelrelioApplication.getInstance() must already return a
     * usable instance at that point. Its name keeps the string read at that moment. It is one
     * shared object with setters, so changing it changes it for every user.
     */
    public static DbXmDevPosture AddPosture = new DbXmDevPosture(DevAdded,TopHorAngle,SidePitchAngle,
            PelrelioApplication.getInstance().getApplicationContext().getString(R.string.other_posture),DevPostureAdd);


    /**
     * Returns a new object on each call, with angles 0 horizontal and 90 pitch. getHorPosture
     * gives 0 and 0 under the same name string.
     */
    public static DbXmDevPosture getPitchPosture(int deviceId){
        return new DbXmDevPosture(deviceId,TopHorAngle, TopPitchAngle,
                PelrelioApplication.getInstance().getApplicationContext().getString(R.string.top),DevInner);
    }

    public static DbXmDevPosture getHorPosture(int deviceId){
        return new DbXmDevPosture(deviceId,TopHorAngle, TopHorAngle,
                PelrelioApplication.getInstance().getApplicationContext().getString(R.string.top),DevInner);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getHorAngle() {
        return horAngle;
    }

    public void setHorAngle(int horAngle) {
        this.horAngle = horAngle;
    }

    public int getPitchAngle() {
        return pitchAngle;
    }

    public void setPitchAngle(int pitchAngle) {
        this.pitchAngle = pitchAngle;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
