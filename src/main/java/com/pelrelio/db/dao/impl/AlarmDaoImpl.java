/*
 * Stores and searches alarm records for a client, with each query built on ORMLite's QueryBuilder
 * or, for the newest begin time, on raw SQL. Every time-window query keeps rows whose beginTime is
 * at or after the start and whose endTime is at or before the end, so an alarm must lie wholly
 * inside the window. List results come newest endTime first. Failures are caught and printed; list
 * queries then return null, counts return 0, and latest-time lookups return -1.
 */
package com.pelrelio.db.dao.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;

import java.sql.SQLException;
import java.util.List;

public class AlarmDaoImpl extends BaseDaoImpl<DbXmAlarm, Integer> implements IAlarmDao {

    public AlarmDaoImpl(Class<DbXmAlarm> dataClass) throws SQLException {
        super(dataClass);
    }

    public AlarmDaoImpl(ConnectionSource connectionSource, Class<DbXmAlarm> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public AlarmDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<DbXmAlarm> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    /**
     * Returns ORMLite's inserted row count; null input and any exception give 0.
     */
    @Override
    public int insert(DbXmAlarm info) {
        if (info == null) {
            return 0;
        }
        try {
            return create(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int updateInfo(DbXmAlarm info) {
        if (info == null) {
            return 0;
        }
        try {
            return update(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Example: clientId 5 and itemCount 10 give at most the 10 alarms of client 5 with the largest
     * endTime, in descending endTime order.
     */
    @Override
    public List<DbXmAlarm> queryLastestItems(int clientId, int itemCount) {
        try {
            QueryBuilder<DbXmAlarm, Integer> queryBuilder = this.queryBuilder();
            queryBuilder.where().eq("clientId", clientId);
            queryBuilder.orderBy("endTime", false);
            queryBuilder.limit((long) itemCount);
            return queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Adds a strict beginTime < xime filter, so an alarm that began exactly at xime is left out;
     * the ordering and limit stay as in the overload above.
     */
    @Override
    public List<DbXmAlarm> queryLastestItems(int clientId, long xime, int itemCount) {
        try {
            QueryBuilder<DbXmAlarm, Integer> queryBuilder = this.queryBuilder();

            queryBuilder.where().eq("clientId", clientId).and().lt("beginTime", xime);
            queryBuilder.orderBy("endTime", false);
            queryBuilder.limit((long) itemCount);
            return queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Example: a window from 100 to 200 keeps an alarm from 120 to 180 but drops one from 90 to
     * 150 and one from 150 to 210, because the two bounds apply to different columns. itemCount
     * then caps the list.
     */
    @Override
    public List<DbXmAlarm> queryLimitByTime(int clientId, long beginTime, long eTime, int itemCount) {
        try {
            QueryBuilder<DbXmAlarm, Integer> queryBuilder = this.queryBuilder();
            queryBuilder.where().eq("clientId", clientId).
                    and().ge("beginTime", beginTime).
                    and().le("endTime", eTime);
            queryBuilder.orderBy("endTime", false);
            queryBuilder.limit((long) itemCount);
            return queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same window and order as queryLimitByTime but no limit, so the whole matching set
     * is loaded at once.
     */
    @Override
    public List<DbXmAlarm> queryByTime(int clientId, long beginTime, long eTime) {
        try {
            QueryBuilder<DbXmAlarm, Integer> queryBuilder = this.queryBuilder();
            queryBuilder.where().eq("clientId", clientId).
                    and().ge("beginTime", beginTime).
                    and().le("endTime", eTime);
            queryBuilder.orderBy("endTime", false);
            return queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<DbXmAlarm> queryByCameraIdAndTime(int clientId, int cameraId, long beginTime, long eTime) {
        try {
            QueryBuilder<DbXmAlarm, Integer> queryBuilder = this.queryBuilder();
            queryBuilder.where().eq("clientId", clientId)
                    .and().eq("cameraId", cameraId).
                            and().ge("beginTime", beginTime).
                            and().le("endTime", eTime);
            queryBuilder.orderBy("endTime", false);
            return queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Narrows the same window to one alarmType; all four conditions are joined with AND.
     */
    @Override
    public List<DbXmAlarm> queryByTimeAndType(int clientId, long beginTime, long eTime, int alarmType) {
        try {
            QueryBuilder<DbXmAlarm, Integer> queryBuilder = this.queryBuilder();
            queryBuilder.where().eq("clientId", clientId)
                    .and().ge("beginTime", beginTime)
                    .and().le("endTime", eTime)
                    .and().eq("alarmType", alarmType);
            queryBuilder.orderBy("endTime", false);
            return queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int queryCountByTime(int clientId, long beginTime, long eTime) {
        try {
            QueryBuilder<DbXmAlarm, Integer> queryBuilder = this.queryBuilder();
            // countOf only accepts a query prepared as a count, so this flag must be set before
            // prepare(); without it countOf throws and the method returns 0.
            queryBuilder.setCountOf(true);
            queryBuilder.where().eq("clientId", clientId).
                    and().ge("beginTime", beginTime).
                    and().le("endTime", eTime);
            PreparedQuery<DbXmAlarm> query = queryBuilder.prepare();
            return (int)countOf(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int queryLatestTime(int clientId, long beginTime, long eTime) {
        // MAX over an empty match still yields a single row whose value is NULL, which the mapper
        // below turns into -1.
        String sql = "SELECT MAX(beginTime) AS lastest_time FROM tb_alarm WHERE clientId = " + clientId +" AND beginTime >= " +beginTime+ " AND endTime <= " +eTime;
        try {
            GenericRawResults<Integer> results = queryRaw(sql, new RawRowMapper<Integer>() {

                @Override
                public Integer mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                    // Scans for the lastest_time alias instead of assuming column 0; if the alias
                    // is absent the row maps to -1.
                    for (int i = 0; i < columnNames.length; i++) {
                        if (columnNames[i].equals("lastest_time")){
                            Integer result = -1;
                            try {
                                // Integer.valueOf throws on a NULL column or on a value outside
                                // int range, and both cases fall back to -1.
                                result= Integer.valueOf(resultColumns[i]);
                            }catch (Exception e){
                                result = -1;
                            }
                            return result;
                        }
                    }
                    return -1;
                }
            });
            // getFirstResult reads only the first row; if it is null, unboxing to int throws, the
            // catch below prints it, and -1 is returned.
            if (results != null)
                return results.getFirstResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int queryLatestTimeByCameraId(int userId, int cameraId,long beginTime, long eTime) {
        // Works like queryLatestTime with an extra cameraId equality, and gives the same -1 for no
        // match, an unparsable value or a failure.
        String sql = "SELECT MAX(beginTime) AS lastest_time FROM tb_alarm WHERE clientId = " + userId +" AND cameraId =" +cameraId+" AND beginTime >= " +beginTime+ " AND endTime <= " +eTime;
        try {
            GenericRawResults<Integer> results = queryRaw(sql, new RawRowMapper<Integer>() {

                @Override
                public Integer mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                    for (int i = 0; i < columnNames.length; i++) {
                        if (columnNames[i].equals("lastest_time")) {
                            Integer result = -1;
                            try {
                                result = Integer.valueOf(resultColumns[i]);
                            } catch (Exception e) {
                                result = -1;
                            }
                            return result;
                        }
                    }
                    return -1;
                }
            });
            if (results != null)
                return results.getFirstResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int queryCountByCameraIdAndTime(int clientId, int cameraId, long beginTime, long eTime) {
        try {
            QueryBuilder<DbXmAlarm, Integer> queryBuilder = this.queryBuilder();
            queryBuilder.setCountOf(true);
            // Counts with the same filters as queryByCameraIdAndTime, so for equal arguments the
            // count and the size of that list agree.
            queryBuilder.where().eq("clientId", clientId).
                    and().eq("cameraId", cameraId).
                    and().ge("beginTime", beginTime).
                    and().le("endTime", eTime);
            PreparedQuery<DbXmAlarm> query = queryBuilder.prepare();
            return (int)countOf(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Matches on clientId, so the userId argument is compared with that column.
     */
    @Override
    public List<DbXmAlarm> queryAllByUserId(int userId) {
        try {
            return this.queryForEq("clientId", userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<DbXmAlarm> queryAllByUserIdAndCameraId(int userId, int cameraId) {
        try {
            QueryBuilder<DbXmAlarm, Integer> queryBuilder = this.queryBuilder();
            queryBuilder.where().eq("clientId", userId).and().eq("cameraId", cameraId);
            return queryBuilder.query();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * recordId is the table's primary key; an absent row and a failure both give null.
     */
    @Override
    public DbXmAlarm queryByRecordId(int recordId) {
        try {
            return this.queryForId(recordId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the deleted row count from ORMLite: 1 when the id existed, 0 when it was absent or
     * on error.
     */
    @Override
    public int removeByRecordId(int recordId) {
        try {
            return this.deleteById(recordId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Deletes every listed alarm in one ORMLite call and returns the total deleted count.
     */
    @Override
    public int remove(List<DbXmAlarm> infos) {
        try {
            return this.delete(infos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int removeByDeviceId(int userid, int cameraId) {
        int iret = 0;
        try {
            DeleteBuilder<DbXmAlarm, Integer> deleteBuilder = this.deleteBuilder();
            // Filters on clientId and on the deviceId column, comparing cameraId against the
            // latter.
            deleteBuilder.where().eq("clientId", userid).and().eq("deviceId", cameraId);
            iret = deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iret;
    }
}
