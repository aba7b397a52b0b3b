package com.pelrelio.db.dao.idao;

import com.pelrelio.db.model.DbXmAlarm;

import java.util.List;

/**
 * Alarm records scoped by user id; time arguments are epoch milliseconds as from
 * Calendar.getTimeInMillis.
 */
public interface IAlarmDao {
    int insert(DbXmAlarm alarm);

    int updateInfo(DbXmAlarm alarm);

    /**
     * 获得所有新信息
     *
     * @param userId
     * @return
     */
    List<DbXmAlarm> queryAllByUserId(int userId);

    /**
     * 获得最新的item，按照时间排序
     *
     * @param count 个数
     * @return
     */
    List<DbXmAlarm> queryLastestItems(int userId, int count);

    /**
     * 获取比beforeTime 更早时间的报警信息
     *
     * @param userId
     * @param beforeTime
     * @param count
     * @return
     */
    List<DbXmAlarm> queryLastestItems(int userId, long beforeTime, int count);

    /**
     * 获得区间内所有信息。
     *
     * @param startTime 起始时间 Calendar.getTimeInMillis
     * @param endTime   结束时间
     * @return
     */
    List<DbXmAlarm> queryByTime(int userId, long startTime, long endTime);

    /**
     * 获得区间内所有信息总和
     *
     * @param startTime 起始时间 Calendar.getTimeInMillis
     * @param endTime   结束时间
     * @return
     */
    int queryCountByTime(int userId, long startTime, long endTime);

    /**
     * 获得区间内所有信息总和
     *
     * @param startTime 起始时间 Calendar.getTimeInMillis
     * @param endTime   结束时间
     * @return
     */
    int queryCountByCameraIdAndTime(int userId, int cameraId, long startTime, long endTime);

    /**
     * 获得指定摄像头在指定时间内的报警信息.
     */
    List<DbXmAlarm> queryByCameraIdAndTime(int userId, int cameraId, long startTime, long endTime);

    /**
     * 获得区间内信息。最老的信息
     *
     * @param startTime 起始时间 Calendar.getTimeInMillis
     * @param endTime   结束时间
     * @param limitSize
     * @return
     */
    List<DbXmAlarm> queryLimitByTime(int userId, long startTime, long endTime, int limitSize);

    /**
     * 指定时间内所有相应的类型的报警，按照时间降序排列
     *
     * @param startTime
     * @param endTime
     * @return
     */
    List<DbXmAlarm> queryByTimeAndType(int userId, long startTime, long endTime, int alarmType);

    /**
     * All alarms of one camera for the given user.
     */
    List<DbXmAlarm> queryAllByUserIdAndCameraId(int userId, int cameraId);

    /**
     * 删除不在alarmList列表中的alarm。即删除存在本地，但是已经被云端删掉的报警信息
     *
     * @param alarmList
     * @return
     */
    int remove(List<DbXmAlarm> alarmList);

    /**
     * 取得这段时间内获取到的预览图片的最晚时间节点。
     */
    int queryLatestTime(int userId, long startTime, long endTime);

    /**
     * 取得指定摄像机在这段时间内获取到的预览图片的最晚时间节点。
     */
    int queryLatestTimeByCameraId(int userId, int cameraId, long startTime, long endTime);

    /**
     * 根据RecordId获取记录
     *
     * @param recordId
     * @return
     */
    DbXmAlarm queryByRecordId(int recordId);

    /**
     * 根据记录ID删除记录
     *
     * @param recordId
     * @return
     */
    int removeByRecordId(int recordId);

    /**
     * 删除设备的报警信息。
     *
     * @param userId
     * @param deviceId
     * @return
     */
    int removeByDeviceId(int userId, int deviceId);
}
