/*
 * Opens the app's SQLite file through OrmLite, creates its five entity tables and carries older
 * schemas forward. Callers share one helper from getInstance, and getDao hands back one cached DAO
 * per entity class. onUpgrade runs its version blocks in order, and each block rewrites oldVersion
 * so that the next block also fires; versions below 11 fall back to dropping and recreating every
 * table. onDowngrade always rebuilds from scratch. Errors in create, upgrade and downgrade are
 * printed and not rethrown.
 */
package com.pelrelio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;
import com.pelrelio.db.model.DbXmAccount;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.db.model.DbXmDevice;
import com.pelrelio.db.model.DbXmLog;
import com.pelrelio.db.model.DbXmNewAlarm;
import com.nordaren.utils.Logger2;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String TABLE_NAME = "data.db";
    /**
     * SQLiteOpenHelper compares this with the stored version: a higher value calls onUpgrade with
     * the stored number as oldVersion, and a lower one calls onDowngrade.
     */
    private static final int DATABASE_VERSION = 15;

    /**
     * Keyed by simple class name, so each entity class needs a distinct simple name to get its own
     * DAO.
     */
    private Map<String, Dao> daoCache = new HashMap<String, Dao>();
    private static DatabaseHelper instance;
    private Context context;

    public DatabaseHelper(Context context) {
        super(context, TABLE_NAME, null, DATABASE_VERSION);
        this.context = context;
        Logger2.log("querylog", "DatabaseHelper construct ");
    }


    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        Logger2.log("DatabaseHelper", "onCreate");
        try {
            // createTableIfNotExists lets onCreate be called again from the upgrade and downgrade
            // paths without failing on tables that already exist.
            TableUtils.createTableIfNotExists(connectionSource, DbXmAccount.class);
            TableUtils.createTableIfNotExists(connectionSource, DbXmDevice.class);
            TableUtils.createTableIfNotExists(connectionSource, DbXmAlarm.class);

            TableUtils.createTableIfNotExists(connectionSource, DbXmNewAlarm.class);
            TableUtils.createTableIfNotExists(connectionSource, DbXmLog.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Logger2.log("DatabaseHelper", "onUpgrade");
        try {
            // Step from 11: rebuild tb_device by renaming it, creating the new table from
            // DbXmDevice, copying rows across and dropping the old copy.
            if (oldVersion == 11) {
                String sql = "ALTER TABLE tb_device RENAME TO tb_device_temp";
                database.execSQL(sql);
                TableUtils.createTableIfNotExists(connectionSource, DbXmDevice.class);
                // Copied rows keep their six old columns, and the new isScreenBand column gets the
                // text "true" in every row.
                sql = "INSERT INTO tb_device(id,userId,cameraId,tinyImgFilePath,useFreq,deviceVersion,isScreenBand)SELECT id,userId,cameraId,tinyImgFilePath,useFreq,deviceVersion,\"true\" FROM tb_device_temp";
                database.execSQL(sql);
                sql = "DROP TABLE tb_device_temp";
                database.execSQL(sql);
                // Advancing oldVersion makes the following blocks run too, so a version-11
                // database goes through the 11, 12 and 13 steps in one call.
                oldVersion = 12;
            }
            if (oldVersion == 12) {
                TableUtils.createTableIfNotExists(connectionSource, DbXmLog.class);
                oldVersion = 13;
            }
            // Step from 13: the same rename, copy and drop as above, this time filling the added
            // columns.
            if (oldVersion == 13) {
                String sql = "ALTER TABLE tb_device RENAME TO tb_device_temp";
                database.execSQL(sql);
                TableUtils.createTableIfNotExists(connectionSource, DbXmDevice.class);
                // Defaults for copied rows are isScreenBand "true", playMode 2, ownerType and
                // devType -1, ipcTcpPort 0, and empty text for uuid, mDevPara, ipcIp, ipcGateWay,
                // ipcSubMask and name; any earlier isScreenBand value is replaced.
                sql = "INSERT INTO tb_device(id,userId,cameraId,tinyImgFilePath,useFreq,deviceVersion,isScreenBand,playMode,uuid,mDevPara,ownerType,devType,ipcIp,ipcGateWay,ipcSubMask,ipcTcpPort,name)SELECT id,userId,cameraId,tinyImgFilePath,useFreq,deviceVersion,\"true\" ,2,\"\",\"\",-1,-1,\"\",\"\",\"\",0,\"\"FROM tb_device_temp";
                database.execSQL(sql);
                sql = "DROP TABLE tb_device_temp";
                database.execSQL(sql);
                oldVersion = 14;
            }
            // Checked last; versions under 11 have no stepped path, so every table is dropped and
            // rebuilt and stored rows are lost.
            if (oldVersion < 11) {
                dropTables(connectionSource);
                onCreate(database, connectionSource);
            }
        } catch (Exception e) {
            // A failed step leaves the tables as the last completed statement left them.
            e.printStackTrace();
        }
    }

    /**
     * The true flag tells TableUtils to ignore errors, so tables that are already missing do not
     * abort the drop.
     */
    private static void dropTables(ConnectionSource connectionSource) throws SQLException {
        TableUtils.dropTable(connectionSource, DbXmAccount.class, true);
        TableUtils.dropTable(connectionSource, DbXmDevice.class, true);
        TableUtils.dropTable(connectionSource, DbXmAlarm.class, true);
        TableUtils.dropTable(connectionSource, DbXmNewAlarm.class, true);
        TableUtils.dropTable(connectionSource, DbXmLog.class, true);
    }


    /**
     * Android passes no ConnectionSource here, so the method borrows the helper's own and pins a
     * connection over db, letting TableUtils work on the database being opened.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger2.log("DatabaseHelper", "onDowngrade");
        boolean success = false;
        ConnectionSource source = getConnectionSource();
        DatabaseConnection connection = source.getSpecialConnection(null);
        if (connection == null) {
            // The true argument makes the wrapper read-write, which the drops and creates need.
            connection = new AndroidDatabaseConnection(db, true, cancelQueriesEnabled);
            try {
                source.saveSpecialConnection(connection);
                // Marks that this method saved the connection and must clear it afterwards.
                success = true;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }


        try {
            // Any downgrade takes this path, which drops the tables and rebuilds them
            // through onCreate.
            if (oldVersion != newVersion) {
                try {
                    dropTables(source);
                    onCreate(db, source);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            // Clears only a connection this method saved, and does so in finally so it is released
            // even if rebuilding fails.
            if (success) {
                source.clearSpecialConnection(connection);
            }
        }
    }

    /**
     * The first call creates the helper; contexts passed on later calls are ignored.
     */
    public static DatabaseHelper getInstance(Context context) {
        synchronized (DatabaseHelper.class) {
            if (context != null) {
                // Only the application context is kept, so the long-lived singleton does not hold
                // an activity or service.
                context = context.getApplicationContext();
            }
            if (instance == null) {
                synchronized (DatabaseHelper.class) {
                    if (instance == null) instance = new DatabaseHelper(context);
                }
            }
            return instance;
        }
    }

    /**
     * dao缓存
     */
    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {
        // The method is synchronized, so two threads cannot both miss the cache and create a DAO
        // for the same class.
        Dao dao = null;
        String className = clazz.getSimpleName();

        if (daoCache.containsKey(className)) {
            dao = daoCache.get(className);
        }
        // This also covers a key stored with a null value; the DAO from OrmLite is then cached
        // under the simple name.
        if (dao == null) {
            dao = super.getDao(clazz);
            daoCache.put(className, dao);
        }
        return dao;
    }

    @Override
    public void close() {
        // daoCache keeps its entries, so getDao after close returns the same DAO objects.
        super.close();
        Set<String> keys = daoCache.keySet();
        for (String key : keys) {
            Dao dao = daoCache.get(key);
        }
    }
}
