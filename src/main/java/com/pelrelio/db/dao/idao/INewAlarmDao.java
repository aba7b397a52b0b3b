package com.pelrelio.db.dao.idao;

import com.pelrelio.db.model.DbXmNewAlarm;

import java.util.List;

/**
 * New alarm records; unlike IAlarmDao, the time arguments here are int, not long milliseconds.
 */
public interface INewAlarmDao {
    int insert(DbXmNewAlarm newAlarm);

    /**
     * 获得所有新信息
     *
     * @return
     */
    List<DbXmNewAlarm> queryAll(int userId, int count);

    /**
     * 指定时间内所有相应的类型的报警，按照时间降序排列
     *
     * @param startTime
     * @param endTime
     * @return
     */
    List<DbXmNewAlarm> queryAllByTime(int userId, int startTime, int endTime);

    /**
     * 获得所有新信息数
     *
     * @param userId
     * @return
     */
    int queryAllCount(int userId);

    /**
     * 获得所有新信息数
     *
     * @param userId
     * @return
     */
    int queryAllCountByTime(int userId, int startTime, int endTime);

    /**
     * 获得所有新信息数
     *
     * @param userId
     * @param type
     * @return
     */
    int queryAllCountByCameraId(int userId, int type);

    /**
     * 获得某设备新报警信息个数
     */
    int queryAllCountByCameraIdAndTime(int userId, int cameraId, int startTime, int endTime);


    /**
     * 根据记录ID删除记录
     *
     * @param recordId
     * @return
     */
    int deleteByRecord(int recordId);

    /**
     * 根据记录ID查询记录
     *
     * @param recordId
     * @return
     */
    List<DbXmNewAlarm> queryByRecord(int recordId);

    /**
     * 删除用户的所有记录
     *
     * @return
     */
    int deleteAll(int userId);


    /**
     * 根据摄像头删除记录
     *
     * @return
     */
    int deleteByCameraId(int userId, int srcId);

    /**
     * 根据摄像头和时间删除记录
     *
     * @return
     */
    int deleteByCameraIdAndTime(int userId, int srcId, int startTime, int endTime);

    /**
     * 根据时间删除记录
     *
     * @return
     */
    int deleteByTime(int userId, int startTime, int endTime);

    /**
     * Listeners get onNewAlarmDbDeleted with a dbCode after deletions.
     */
    void registerOnDataDeleteListener(OnDataDeletedListener listener);

    void unregisterOnDataDeleteListener(OnDataDeletedListener listener);

    public interface OnDataDeletedListener {
        void onNewAlarmDbDeleted(int dbCode);
    }
}
