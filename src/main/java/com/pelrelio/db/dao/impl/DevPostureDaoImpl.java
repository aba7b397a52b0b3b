/*
 * Keeps per-device posture records through ORMLite, offering a lookup of all records for one
 * deviceId plus single-row insert and delete. Any exception is printed and mapped to null for the
 * lookup and 0 for the writes.
 */
package com.pelrelio.db.dao.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.pelrelio.db.dao.idao.IDevPostureDao;
import com.pelrelio.db.model.DbXmDevPosture;

import java.sql.SQLException;
import java.util.List;

public class DevPostureDaoImpl extends BaseDaoImpl<DbXmDevPosture, Integer> implements IDevPostureDao {

    public DevPostureDaoImpl(Class<DbXmDevPosture> dataClass) throws SQLException {
        super(dataClass);
    }

    public DevPostureDaoImpl(ConnectionSource connectionSource, Class<DbXmDevPosture> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public DevPostureDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<DbXmDevPosture> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    /**
     * Returns every matching row, possibly as an empty list; null means the query failed.
     */
    @Override
    public List<DbXmDevPosture> queryAllByDevId(int devId) {
        try {
            return this.queryForEq("deviceId", devId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the number of rows ORMLite deleted for this record, so 0 covers both an absent row
     * and an error.
     */
    @Override
    public int remove(DbXmDevPosture info) {
        try {
            return this.delete(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int insert(DbXmDevPosture info) {
        try {
            return this.create(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
