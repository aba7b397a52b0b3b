/*
 * Records one camera as seen by one user in tb_device. It holds the thumbnail path, use count,
 * version, identifiers, ownership and device type, the IPC network settings, a display name and a
 * play mode. The class is Serializable, so a whole instance can travel through Java serialization.
 * ORMLite names each column after its field, so renaming a field changes the column it maps to.
 */
package com.pelrelio.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrelio.db.dao.impl.DeviceDaoImpl;

import java.io.Serializable;

@DatabaseTable(daoClass = DeviceDaoImpl.class, tableName = "tb_device")
public class DbXmDevice implements Serializable {
    /**
     * Stays 0 until ORMLite's create fills in the generated key. userId and cameraId are ordinary
     * columns, so nothing here stops two rows for the same pair.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int userId;
    @DatabaseField
    private int cameraId;
    @DatabaseField
    private String tinyImgFilePath;
    /**
     * Starts at 0 for rows made by the no-argument constructor; the four-value constructor takes
     * the count as an int and widens it.
     */
    @DatabaseField
    private long useFreq = 0;
    @DatabaseField
    private String deviceVersion;
    @DatabaseField
    private boolean isScreenBand;
    @DatabaseField
    private String uuid;
    @DatabaseField
    private String mDevPara;
    @DatabaseField
    private int ownerType;
    @DatabaseField
    private int devType;
    @DatabaseField
    private String ipcIp;
    @DatabaseField
    private String ipcSubMask;
    @DatabaseField
    private String ipcGateWay;
    @DatabaseField
    private int ipcTcpPort;
    @DatabaseField
    private String name;
    @DatabaseField
    private int playMode;


    /**
     * ORMLite builds instances through this no-argument constructor when it reads rows.
     */
    public DbXmDevice() {
    }


    /**
     * Sets only user, camera, thumbnail path and use count. Every other string stays null, the
     * other numbers stay 0 and isScreenBand stays false until a setter fills them.
     */
    public DbXmDevice(int userId, int cameraId, String tinyImgFilePath, int freq) {
        this.cameraId = cameraId;
        this.tinyImgFilePath = tinyImgFilePath;
        this.userId = userId;
        this.useFreq = freq;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public String getTinyImgFilePath() {
        return tinyImgFilePath;
    }

    public void setTinyImgFilePath(String tinyImgFilePath) {
        this.tinyImgFilePath = tinyImgFilePath;
    }

    public long getUseFreq() {
        return useFreq;
    }

    public void setUseFreq(long useFreq) {
        this.useFreq = useFreq;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    /**
     * The column is named isScreenBand after the field, while the accessors are isScreenBand() and
     * setScreenBand.
     */
    public boolean isScreenBand() {
        return isScreenBand;
    }

    public void setScreenBand(boolean isScreenBand) {
        this.isScreenBand = isScreenBand;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getmDevPara() {
        return mDevPara;
    }

    public void setmDevPara(String mDevPara) {
        this.mDevPara = mDevPara;
    }

    public int getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public String getIpcIp() {
        return ipcIp;
    }

    public void setIpcIp(String ipcIp) {
        this.ipcIp = ipcIp;
    }

    public String getIpcGateWay() {
        return ipcGateWay;
    }

    public void setIpcGateWay(String ipcGateWay) {
        this.ipcGateWay = ipcGateWay;
    }

    public String getIpcSubMask() {
        return ipcSubMask;
    }

    public void setIpcSubMask(String ipcSubMask) {
        this.ipcSubMask = ipcSubMask;
    }

    public int getIpcTcpPort() {
        return ipcTcpPort;
    }

    public void setIpcTcpPort(int ipcTcpPort) {
        this.ipcTcpPort = ipcTcpPort;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }
}
