/*
 * Stores alarm rows in an ORMLite table and answers count, list and delete requests for them. Each
 * request is filtered by user, and optionally by camera, by record or by a time window. Every
 * method builds its WHERE clause with a query or delete builder and runs it. On any exception it
 * prints the stack trace and returns 0 or null instead of throwing. The deletes by user, camera or
 * time then call every registered OnDataDeletedListener with the number of rows removed. That
 * listener list is the only mutable state, and it is guarded by locking on the list itself.
 */
package com.pelrelio.db.dao.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.db.model.DbXmNewAlarm;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NewAlarmDaoImpl extends BaseDaoImpl<DbXmNewAlarm, Integer> implements INewAlarmDao {

	/**
	 * ORMLite expects a DAO built from only the data class to be given a connection source and
	 * initialized before use; the other two constructors supply the connection source directly.
	 */
	public NewAlarmDaoImpl(Class<DbXmNewAlarm> dataClass) throws SQLException {
		super(dataClass);
	}

	public NewAlarmDaoImpl(ConnectionSource connectionSource, Class<DbXmNewAlarm> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public NewAlarmDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<DbXmNewAlarm> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

	@Override
	public int insert(DbXmNewAlarm alarm) {
		try {
			return this.create(alarm);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * The column names passed as strings here and below must match the columns of DbXmNewAlarm. A
	 * returned 0 means either that nothing matched or that the statement threw.
	 */
	@Override
	public int queryAllCount(int userId) {
		try {
			QueryBuilder<DbXmNewAlarm,Integer> qb = queryBuilder();
			// setCountOf turns the query into a COUNT query, and the long from countOf is narrowed
			// to int.
			qb.setCountOf(true);
			qb.where().eq("userId", userId);
			return (int) this.countOf(qb.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	@Override
	public int queryAllCountByTime(int userId, int beginTime, int endTime) {
		try {
			QueryBuilder<DbXmNewAlarm,Integer> qb = queryBuilder();
			qb.setCountOf(true);
			// Only alarms lying wholly inside the window match, and both bounds are inclusive.
			// With beginTime 100 and endTime 200, an alarm from 120 to 180 counts, while ones from
			// 90 to 150 or from 150 to 210 do not.
			qb.where().eq("userId", userId).and().ge("beginTime", beginTime).and().le("endTime", endTime);
			return (int) this.countOf(qb.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	@Override
	public int queryAllCountByCameraIdAndTime(int userId, int cameraId, int beginTime, int endTime) {
		try {
			QueryBuilder<DbXmNewAlarm,Integer> qb = queryBuilder();
			qb.setCountOf(true);
			qb.where().eq("userId", userId).and().eq("cameraId",cameraId).and().ge("beginTime", beginTime).and().le("endTime", endTime);
			return (int) this.countOf(qb.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	@Override
	public int queryAllCountByCameraId(int userId, int cameraId) {
		try {
			QueryBuilder<DbXmNewAlarm,Integer> qb = queryBuilder();
			qb.setCountOf(true);
			qb.where().eq("userId", userId).and().eq("cameraId",cameraId);
			return (int) this.countOf(qb.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Returns an empty list when no row matches and null when the query throws, so callers must
	 * check for null.
	 */
	@Override
	public List<DbXmNewAlarm> queryByRecord(int recordId) {
		try {
			QueryBuilder<DbXmNewAlarm,Integer> qb = queryBuilder();
			qb.where().eq("recordId", recordId);
			return qb.query();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns how many rows were removed; this path calls no delete listener.
	 */
	@Override
	public int deleteByRecord(int recordId) {
		try {
			DeleteBuilder<DbXmNewAlarm,Integer> deleteBuilder = deleteBuilder();
			deleteBuilder.where().eq("recordId", recordId);
			return deleteBuilder.delete();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	@Override
	public int deleteAll(int userId) {
		try {
			DeleteBuilder<DbXmNewAlarm,Integer> deleteBuilder = deleteBuilder();
			deleteBuilder.where().eq("userId", userId);
			int deleteNum=deleteBuilder.delete();
			// Listeners run on the calling thread while the list is locked, and they run even when
			// nothing was deleted. A listener that registers or unregisters from its own callback
			// would change the list during iteration. The resulting exception would be caught
			// below, and the method would report 0 although the rows are already gone.
			synchronized (mDeleteListeners) {
				for (OnDataDeletedListener listener : mDeleteListeners) {
					listener.onNewAlarmDbDeleted(deleteNum);
				}
			}
			return deleteNum;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

    /**
     * Uses the same inclusive, wholly-inside window as queryAllCountByTime and returns rows
     * instead of a count, or null on failure.
     */
    @Override
    public List<DbXmNewAlarm> queryAllByTime(int userId, int beginTime, int endTime) {
        try {
            QueryBuilder<DbXmNewAlarm,Integer> qb = queryBuilder();
            qb.where().eq("userId", userId).and().ge("beginTime", beginTime).and().le("endTime", endTime);
            return qb.query();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<DbXmNewAlarm> queryAll(int userId, int cameraId) {
        try {
            QueryBuilder<DbXmNewAlarm,Integer> qb = queryBuilder();
            qb.where().eq("userId", userId).and().eq("cameraId",cameraId);
            return qb.query();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

	@Override
	public int deleteByTime(int userId, int beginTime, int endTime) {
		try {
			DeleteBuilder<DbXmNewAlarm,Integer> deleteBuilder = deleteBuilder();
			deleteBuilder.where().eq("userId", userId).and().ge("beginTime", beginTime).and().le("endTime", endTime);
			int deleteNum=deleteBuilder.delete();
			synchronized (mDeleteListeners) {
				for (OnDataDeletedListener listener : mDeleteListeners) {
					listener.onNewAlarmDbDeleted(deleteNum);
				}
			}
			return deleteNum;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	@Override
	public int deleteByCameraId(int userId, int cameraId) {
		try {
			DeleteBuilder<DbXmNewAlarm,Integer> deleteBuilder = deleteBuilder();
			deleteBuilder.where().eq("userId", userId).and().eq("cameraId",cameraId);
			int deleteNum=deleteBuilder.delete();
			synchronized (mDeleteListeners) {
				for (OnDataDeletedListener listener : mDeleteListeners) {
					listener.onNewAlarmDbDeleted(deleteNum);
				}
			}
			return deleteNum;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	@Override
	public int deleteByCameraIdAndTime(int userId, int cameraId, int beginTime, int endTime) {
		try {
			DeleteBuilder<DbXmNewAlarm,Integer> deleteBuilder = deleteBuilder();
			deleteBuilder.where().eq("userId", userId).and().eq("cameraId",cameraId).and().ge("beginTime", beginTime).and().le("endTime", endTime);
			int deleteNum=deleteBuilder.delete();
			synchronized (mDeleteListeners) {
				for (OnDataDeletedListener listener : mDeleteListeners) {
					listener.onNewAlarmDbDeleted(deleteNum);
				}
			}
			return deleteNum;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Shared by the four notifying deletes and the register methods, and every access locks on
	 * this list. Adding the same listener twice makes it run twice per deletion, and remove drops
	 * only one copy.
	 */
	List<OnDataDeletedListener> mDeleteListeners = new ArrayList<>();

	@Override
	public void registerOnDataDeleteListener(OnDataDeletedListener listener) {
		synchronized (mDeleteListeners) {
			mDeleteListeners.add(listener);
		}
	}

	@Override
	public void unregisterOnDataDeleteListener(OnDataDeletedListener listener) {
		synchronized (mDeleteListeners) {
			mDeleteListeners.remove(listener);
		}
	}
}
