package com.pelrelio.db.dao.idao;

import com.pelrelio.db.model.DbXmDevice;

import java.util.List;

/**
 * Device storage keyed by user id and camera id; listeners are told about inserts, deletes and
 * updates.
 */
public interface IDeviceDao {

    /**
     * Get a specific device's information.
     *
     * @param userId   onwer's user id
     * @param cameraId the device to query.
     * @return Info or null if not exist.
     */
    DbXmDevice queryByKey(int userId, int cameraId);

    /**
     * 根据类型获取devices
     */
    List<DbXmDevice> queryByOwnerType(int ownerType);

    /**
     * 根据类型和mDeviceUUID获取device
     */
    DbXmDevice queryByOwnerTypeAndUuid(int ownerType, String uuid);

    /**
     * 根据userId获取devices
     */
    List<DbXmDevice> queryByUserId(int userId);


    /**
     * Insert a xmDevice's information. If it is already in DB,cameraid may be changed coz of mini. do upadte then
     *
     * @param device
     * @return
     */
    int insert(DbXmDevice device);

    /**
     * insert devices
     */
    int insert(List<DbXmDevice> list);

    /**
     * Update xmDevice's information when saved new information, ,maybe cameraid changed,so we cannot
     * by cameraid to locate
     *
     * @param device
     * @return
     */
    int updateDevice(DbXmDevice device);

    /**
     * 根据userId，device_id 删除DbDevice
     *
     * @param userId
     * @param deviceId
     * @return
     */
    boolean RemoveBykey(int userId, int deviceId);

    /**
     * 删除指定的dbdevice
     */
    boolean Remove(List<DbXmDevice> list);

    /**
     * 如果已经存在本设备，保存即会更新
     *
     * @param dbDevice
     * @return
     */
    int insertOrUpdate(DbXmDevice dbDevice);

    /**
     * Listeners registered here receive the change callbacks declared below.
     */
    public abstract void registerOnDbChangeListener(OnDevDbChangeListener listener);


    public abstract void unregisterOnDbChangeListener(OnDevDbChangeListener listener);


    interface OnDevDbChangeListener {
        public void onDbInsert(DbXmDevice dbDevice);

        public void onDbDelete(DbXmDevice dbDevice);

        public void onDbUpdate(DbXmDevice dbDevice);
    }
}
