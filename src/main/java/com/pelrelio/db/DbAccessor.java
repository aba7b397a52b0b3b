/*
 * Static shortcuts that fetch the shared DatabaseHelper and return its writable database or a DAO
 * cast to the matching interface. Every DAO getter goes through getDao, which prints any exception
 * and returns null, so callers must check for null.
 */
package com.pelrelio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.pelrelio.db.dao.idao.IAccountDao;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.dao.idao.IDeviceDao;
import com.pelrelio.db.dao.idao.ILogDao;
import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.db.model.DbXmAccount;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.db.model.DbXmDevice;
import com.pelrelio.db.model.DbXmLog;
import com.pelrelio.db.model.DbXmNewAlarm;

public class DbAccessor {
    public static ILogDao getLogDao(Context context) {
        // The cast sits outside getDao's try, so a registered DAO that does not implement ILogDao
        // throws ClassCastException to the caller.
        return (ILogDao) getDao(context, DbXmLog.class);
    }


    public static SQLiteDatabase getDatabase(Context context) {
        SQLiteDatabase db = null;
        try {
            // Opening the writable database may run onCreate or onUpgrade first; on any failure
            // this method returns null.
            db = DatabaseHelper.getInstance(context).getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return db;
    }

    public static IAlarmDao getAlarmDao(Context context) {
        return (IAlarmDao) getDao(context, DbXmAlarm.class);
    }

    public static INewAlarmDao getNewAlarmDao(Context context) {
        return (INewAlarmDao) getDao(context, DbXmNewAlarm.class);
    }

    public static IDeviceDao getDeviceDao(Context context) {
        return (IDeviceDao) getDao(context, DbXmDevice.class);
    }

    public static IAccountDao getAccountDao(Context context) {
        return (IAccountDao) getDao(context, DbXmAccount.class);
    }

    private static Dao getDao(Context context, Class cls) {
        Dao dao;
        try {
            dao = DatabaseHelper.getInstance(context).getDao(cls);
        } catch (Exception e) {
            e.printStackTrace();
            dao = null;
        }
        return dao;
    }

}
