package com.pelrelio.db.dao.idao;

import com.pelrelio.db.model.DbXmLog;

import java.util.List;

/**
 * Log storage queried by time range.
 */
public interface ILogDao {
    int insertLog(DbXmLog log);

    /**
     * 查询log,并按时间大到小排列，即批量查询最新日志
     *
     * @param startTime
     * @param endTime
     * @param limit
     * @return
     */
    List<DbXmLog> queryLog(long startTime, long endTime, int limit);

    /**
     * Same as the limited overload but with no row limit.
     */
    List<DbXmLog> queryLog(long startTime, long endTime);

    /**
     * 查询log,并按时间大到小排列，即批量查询最新日志
     *
     * @param startTime
     * @param endTime
     * @param limit
     * @return
     */
    List<DbXmLog> queryExceptionLog(long startTime, long endTime, int limit);

    /**
     * Exception logs in the range with no row limit.
     */
    List<DbXmLog> queryExceptionLog(long startTime, long endTime);
}
