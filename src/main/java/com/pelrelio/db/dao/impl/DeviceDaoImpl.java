/*
 * Persists device rows through ORMLite and tells registered listeners about each successful
 * insert, update and delete. Write methods call notifyChange only after the database reports a
 * changed row, passing the same object that was written. Listeners run synchronously on the
 * calling thread before the write method returns. Reads use userId with cameraId as the lookup
 * key, and insertOrUpdate relies on queryByKey to choose between insert and updateDevice.
 * Exceptions are printed and turned into null, 0 or false.
 */
package com.pelrelio.db.dao.impl;

import android.util.SparseArray;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.pelrelio.db.dao.idao.IDeviceDao;
import com.pelrelio.db.model.DbXmDevice;
import com.nordaren.utils.Logger2;

import java.sql.SQLException;
import java.util.List;

public class DeviceDaoImpl extends BaseDaoImpl<DbXmDevice, Integer> implements IDeviceDao {

    /**
     * Change codes passed to notifyChange to choose which listener callback runs.
     */
    private static final int InsertChange = 1;
    private static final int UpdateChange = 2;
    private static final int DeleteChange = 3;

    /**
     * Holds listeners keyed by their hashCode; a second listener with an equal hashCode replaces
     * the first, and registering one object twice keeps one entry.
     */
    private SparseArray<OnDevDbChangeListener> mDevChangeLiss = new SparseArray<>();

    public DeviceDaoImpl(Class<DbXmDevice> dataClass) throws SQLException {
        super(dataClass);
    }

    public DeviceDaoImpl(ConnectionSource connectionSource, Class<DbXmDevice> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public DeviceDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<DbXmDevice> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    @Override
    public void registerOnDbChangeListener(OnDevDbChangeListener changeListener) {
        // changeListener must be non-null, since its hashCode is read for the key.
        mDevChangeLiss.put(changeListener.hashCode(), changeListener);
    }

    @Override
    public void unregisterOnDbChangeListener(OnDevDbChangeListener changeListener) {
        // Removes by hashCode, so it removes whichever listener currently holds that key.
        mDevChangeLiss.remove(changeListener.hashCode());
    }

    @Override
    public List<DbXmDevice> queryByUserId(int userId) {
        List<DbXmDevice> devs = null;
        try {
            QueryBuilder<DbXmDevice, Integer> queryBuilder = this.queryBuilder();
            queryBuilder.where().eq("userId", userId);
            devs = queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return devs;
    }

    @Override
    public List<DbXmDevice> queryByOwnerType(int ownerType) {
        List<DbXmDevice> devs = null;
        try {
            QueryBuilder<DbXmDevice, Integer> queryBuilder = this.queryBuilder();
            queryBuilder.where().eq("ownerType", ownerType);
            devs = queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return devs;
    }

    /**
     * When several rows share ownerType and uuid, only the first row returned is used; null means
     * no match or a failed query.
     */
    @Override
    public DbXmDevice queryByOwnerTypeAndUuid(int ownerType, String uuid) {
        DbXmDevice def = null;
        try {
            QueryBuilder<DbXmDevice, Integer> queryBuilder = this.queryBuilder();
            queryBuilder.where().eq("ownerType", ownerType).and().eq("uuid", uuid);
            List<DbXmDevice> retList = queryBuilder.query();
            if (null != retList && retList.size() >= 1) {
                def = retList.get(0);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    /**
     * Treats userId plus cameraId as a unique device key and returns the first match; RemoveBykey
     * and insertOrUpdate depend on this.
     */
    @Override
    public DbXmDevice queryByKey(int userId, int cameraId) {
        DbXmDevice def = null;
        try {
            QueryBuilder<DbXmDevice, Integer> queryBuilder = this.queryBuilder();
            queryBuilder.where().eq("userId", userId).and().eq("cameraId", cameraId);
            List<DbXmDevice> retList = queryBuilder.query();
            if (null != retList && retList.size() >= 1) {
                def = retList.get(0);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    @Override
    public boolean RemoveBykey(int userId, int cameraId) {
        boolean isDel = false;
        try {
            DbXmDevice benefit = queryByKey(userId, cameraId);
            if (benefit == null) {
                return false;
            }

            // Listeners hear of the delete only when at least one row was removed.
            isDel = (this.delete(benefit) > 0) ? true : false;
            if (isDel) {
                notifyChange(benefit, DeleteChange);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isDel;
    }

    @Override
    public boolean Remove(List<DbXmDevice> infos) {
        if (null == infos) {
            return false;
        }
        // Stays true when a delete removes no rows; only an exception makes it false, and that
        // exception also stops the loop while keeping the earlier deletes.
        boolean isDelAll = true;
        try {
            for (DbXmDevice cur : infos) {
                if (this.delete(cur) > 0) {
                    notifyChange(cur, DeleteChange);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isDelAll = false;
        }
        return isDelAll;
    }

    private void notifyChange(DbXmDevice benefit, final int changeType) {
        // Calls listeners in ascending key order, one at a time.
        for (int i = 0; i < mDevChangeLiss.size(); i++) {
            int key = mDevChangeLiss.keyAt(i);
            // get the object by the key.
            OnDevDbChangeListener listener = mDevChangeLiss.get(key);
            switch (changeType) {
                case InsertChange:
                    listener.onDbInsert(benefit);
                    break;
                case UpdateChange:
                    listener.onDbUpdate(benefit);
                    break;
                case DeleteChange:
                    listener.onDbDelete(benefit);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public int insert(DbXmDevice benefit) {
        if (null == benefit) {
            return 0;
        }
        int iret = 0;
        try {
            iret = this.create(benefit);
            if (iret != 0) {
                notifyChange(benefit, InsertChange);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return iret;
    }

    @Override
    public int insertOrUpdate(DbXmDevice benefit) {
        if (null == benefit) {
            return 0;
        }
        // A match on userId and cameraId decides the path. Its id is copied into the caller's
        // object so that update addresses the existing row, which mutates the argument.
        DbXmDevice existIf = queryByKey(benefit.getUserId(), benefit.getCameraId());
        if (existIf != null) {
            benefit.setId(existIf.getId());
            return updateDevice(benefit);
        } else {
            return insert(benefit);
        }
    }

    @Override
    public int insert(List<DbXmDevice> infos) {
        if (null == infos) {
            return 0;
        }
        int successCnt = 0;
        try {
            // An exception stops the loop: rows created before it stay, later items are not tried,
            // and the count so far is returned. Example: with 5 items and a failure on the third,
            // 2 is returned.
            for (int i = 0; i < infos.size(); i++) {
                if (this.create(infos.get(i)) > 0) {
                    ++successCnt;
                    notifyChange(infos.get(i), InsertChange);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();

        }

        return successCnt;
    }

    @Override
    public int updateDevice(DbXmDevice benefit) {
        try {
            // Logs the call site before the update, and the updated device's details after a
            // successful update, both tagged LanMonitor.
            Logger2.log("LanMonitor", "=========updateDevice before" + Logger2.getTraceInfo());
            int iret = this.update(benefit);
            if (iret > 0) {
                Logger2.log("LanMonitor", "=========updateDevice " + benefit.getCameraId() + " iret " + iret + " getId " + benefit.getId() + benefit.getTinyImgFilePath());
                notifyChange(benefit, UpdateChange);
            }
            return iret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
