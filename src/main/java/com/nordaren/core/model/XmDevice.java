/*
 * Serializable record of one camera or IoT device. It holds the camera id, uuid, name, parameter
 * string, server code, manager IP as a long, owner and device type, IoT flags and IPC network
 * settings. `isShared` and `isOwner` test `mOwnerType` against the owner constants.
 * `isBaseStationDevice` and `isLowpowerDevice` test `mDevType`. `deepClone` copies the whole
 * object through Java serialization.
 */
package com.nordaren.core.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class XmDevice implements Serializable {

    /**
     * Several pairs share a number: Card and Share are 1, Shake and Demo 2, CardEx and LanDev 3. A
     * stored value cannot tell the two names apart.
     */
    public static final int Pelrelio = 0;
    public static final int Card = 1;
    public static final int Share = 1;
    public static final int Shake = 2;
    public static final int Demo = 2;
    public static final int CardEx = 3;
    public static final int LanDev = 3;
    public static final int PW = -1;
    public static final int Owner = 0;
    /**
     * 直连型ipc
     */
    public static final int SMART_IPC = 0;

    /**
     * Values for mDevType; SMART_IPC shares 0 with Pelrelio and Owner.
     */
    public static final int BASE_STATION = 10;

    /**
     * Only an `mDevType` of exactly 11 makes `isLowpowerDevice` true. A plain base station (10)
     * does not count.
     */
    public static final int BASE_STATION_LOW_POWER = 11;


    /**
     * iot设备类型常量
     */
    public static final int IOT_SMART_SOCKET = 1;
    /**
     * `setmIotType` stores any int; nothing in this class checks it against these values.
     */
    public static final int IOT_SMART_SWITCH = 2;
    public static final int IOT_SMART_LAMP = 3;

    private int mCameraId;
    private String mUuid;
    private String mName;
    private long mMgrIp;
    private String mDevPara;
    private String mServerCode;
    /**
     * Defaults to 0, which equals `Owner`, so a device never given an owner type reads as owner.
     */
    private int mOwnerType;
    /**
     * Defaults to 0, which matches neither base-station check.
     */
    private int mDevType;

    /**
     * 是否是iot设备
     */
    private boolean isIotDevice = false;
    /**
     * iot设备通道数量
     */
    private int mIotChannelCount;

    private int mIotType;

    /**
     * These fields are public as well as reachable through getters and setters, so code may write
     * them directly. `toString` omits them.
     */
    public int mIpcTcpPort;
    public String mIpcIp;
    public String mIpcGateWay;
    public String mIpcSubMask;

    public int getmIpcTcpPort() {
        return mIpcTcpPort;
    }

    public void setmIpcTcpPort(int mIpcTcpPort) {
        this.mIpcTcpPort = mIpcTcpPort;
    }

    public String getmIpcIp() {
        return mIpcIp;
    }

    public void setmIpcIp(String mIpcIp) {
        this.mIpcIp = mIpcIp;
    }

    public String getmIpcGateWay() {
        return mIpcGateWay;
    }

    public void setmIpcGateWay(String mIpcGateWay) {
        this.mIpcGateWay = mIpcGateWay;
    }

    public String getmIpcSubMask() {
        return mIpcSubMask;
    }

    public void setmIpcSubMask(String mIpcSubMask) {
        this.mIpcSubMask = mIpcSubMask;
    }

    public String getmServerCode() {
        return mServerCode;
    }

    public void setmServerCode(String mServerCode) {
        this.mServerCode = mServerCode;
    }

    public String getmUuid() {
        return mUuid;
    }

    public int getmCameraId() {
        return mCameraId;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmDevPara() {
        return mDevPara;
    }

    public long getmMgrIp() {
        return mMgrIp;
    }

    public void setmMgrIp(long mMgrIp) {
        this.mMgrIp = mMgrIp;
    }

    public int getmOwnerType() {
        return mOwnerType;
    }

    public int getmDevType() {
        return mDevType;
    }

    public void setmDevType(int mDevType) {
        this.mDevType = mDevType;
    }

    public XmDevice() {
    }


    /**
     * mOwnerType is stored as given.
     */
    public XmDevice(int mCameraId, String mUuid, String mName, String mDevPara,
                    long mMgrIp, int mOwnerType) {
        this.mCameraId = mCameraId;
        this.mUuid = mUuid;
        this.mName = mName;
        this.mDevPara = mDevPara;
        this.mMgrIp = mMgrIp;
        this.mOwnerType = mOwnerType;
    }


    public void setmCameraId(int mCameraId) {
        this.mCameraId = mCameraId;
    }

    public void setmUuid(String mUuid) {
        this.mUuid = mUuid;
    }


    public void setmDevPara(String mDevPara) {
        this.mDevPara = mDevPara;
    }


    public void setmOwnerType(int mOwnerType) {
        this.mOwnerType = mOwnerType;
    }

    public boolean isIotDevice() {
        return isIotDevice;
    }

    public void setIsIotDevice(boolean isIotDevice) {
        this.isIotDevice = isIotDevice;
    }

    public int getmIotChannelCount() {
        return mIotChannelCount;
    }

    public void setmIotChannelCount(int mIotChannelCount) {
        this.mIotChannelCount = mIotChannelCount;
    }

    public int getmIotType() {
        return mIotType;
    }

    public void setmIotType(int mIotType) {
        this.mIotType = mIotType;
    }


    /**
     * True for owner type 1. `Card` is also 1, so a device whose owner type was set to `Card` also
     * reports shared.
     */
    public boolean isShared() {
        return this.getmOwnerType() == XmDevice.Share;
    }

    public boolean isOwner() {
        return this.getmOwnerType() == XmDevice.Owner;
    }

    public boolean isLowpowerDevice() {
        return this.mDevType == BASE_STATION_LOW_POWER;
    }

    public boolean isBaseStationDevice() {
        return this.mDevType == BASE_STATION;
    }

    /**
     * Round-trips this object through in-memory object streams, producing a separate instance with
     * equal field values. Callers must handle a null result.
     */
    public XmDevice deepClone() {
        // 将对象写到流里
        XmDevice Dev = null;
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(byteOut);
            // Writes every non-transient instance field. A new field of a non-Serializable type
            // would make this throw.
            oo.writeObject(this);
            // 从流里读出来
            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            ObjectInputStream oi = new ObjectInputStream(byteIn);
            Dev = (XmDevice) oi.readObject();
        } catch (Exception e) {
            // Any failure is only printed; `Dev` stays null and is returned as null.
            e.printStackTrace();
        }
        return Dev;
    }


    @Override
    public String toString() {
        // Lists the identity, ownership and type fields only.
        return "mCameraId:" + mCameraId + ",mUuid:" + mUuid + ",mName:" + mName + ",mDevPara:" + mDevPara + ",mServerCode:" + mServerCode + ",mMgrIp:"
                + mMgrIp + ",mOwnerType:" + mOwnerType + ",mDevType:" + mDevType;
    }

}
