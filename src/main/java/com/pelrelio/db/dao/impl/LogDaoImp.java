/*
 * Writes and filters operation log entries through ORMLite. Every query keeps entries whose
 * occurredTime lies strictly between start and end. A query may also narrow the result to
 * exception entries, to one actionType, or to both, and it returns null if the query throws.
 */
package com.pelrelio.db.dao.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.pelrelio.db.dao.idao.ILogDao;
import com.pelrelio.db.model.DbXmLog;

import java.sql.SQLException;
import java.util.List;

public class LogDaoImp extends BaseDaoImpl<DbXmLog, Integer> implements ILogDao {

    public LogDaoImp(Class<DbXmLog> dataClass) throws SQLException {
        super(dataClass);
    }

    public LogDaoImp(ConnectionSource connectionSource, Class<DbXmLog> dataClass) throws SQLException {
        super(connectionSource, dataClass);

    }

    public LogDaoImp(ConnectionSource connectionSource, DatabaseTableConfig<DbXmLog> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    /**
     * Returns ORMLite's inserted row count; null input or a SQLException gives 0.
     */
    @Override
    public int insertLog(DbXmLog log) {
        if (log == null) {
            return 0;
        }
        try {
            return this.create(log);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public List<DbXmLog> queryLog(long start, long end) {
        try {
            QueryBuilder<DbXmLog, Integer> queryBuilder = this.queryBuilder();
            // Both bounds are exclusive: with start 100 and end 200, times 101 to 199 match while
            // 100 and 200 do not. Back-to-back windows that share a bound therefore skip entries
            // at that exact time.
            queryBuilder.where().gt("occurredTime", start).and().lt("occurredTime", end);
            return queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<DbXmLog> queryExceptionLog(long start, long end) {
        try {
            QueryBuilder<DbXmLog, Integer> queryBuilder = this.queryBuilder();
            // isExceptionOption is compared with true, so entries where it is false are dropped.
            queryBuilder.where().gt("occurredTime", start).and().lt("occurredTime", end).and().eq("isExceptionOption", true);
            return queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<DbXmLog> queryLog(long start, long end, int actionType) {
        try {
            QueryBuilder<DbXmLog, Integer> queryBuilder = this.queryBuilder();
            // Uses the same open interval as queryLog above, narrowed to the given actionType.
            queryBuilder.where().gt("occurredTime", start).and().lt("occurredTime", end).and().eq("actionType", actionType);
            return queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<DbXmLog> queryExceptionLog(long start, long end, int actionType) {
        try {
            QueryBuilder<DbXmLog, Integer> queryBuilder = this.queryBuilder();
            // Combines the exception filter and actionType on the same open interval; all
            // conditions are joined with AND.
            queryBuilder.where().gt("occurredTime", start).and().lt("occurredTime", end).and().eq("isExceptionOption", true).and().eq("actionType", actionType);
            return queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
