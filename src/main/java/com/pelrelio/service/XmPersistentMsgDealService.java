/*
 * Cleans up local data when a camera is deleted, for the signed-in non-demo account. onCreate gets
 * the DAOs and the system singleton, then registers a deletion listener with the system event
 * distributor; onDestroy unregisters it. For each deletion event the listener removes the device
 * row and its thumbnail file, then the alarm rows and their files, then the new-alarm rows.
 */
package com.pelrelio.service;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.pelrelio.base.BaseService;
import com.pelrelio.db.DbAccessor;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.dao.idao.IDeviceDao;
import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.db.model.DbXmDevice;
import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmSysEventDistributor;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.utils.Logger2;

import java.io.File;
import java.util.List;

public class XmPersistentMsgDealService extends BaseService {
    private Handler handler;
    private IXmSystem xmSystem;
    private IXmSysEventDistributor sysEventDistributor;

    private IAlarmDao alarmDao;
    private INewAlarmDao newAlarmDao;
    private IDeviceDao deviceDao;

    /**
     * Kept in a field so the same instance is passed to both register and unregister; a fresh
     * instance in onDestroy would leave the original registered.
     */
    private DevDeleteListener devDeleteListener = new DevDeleteListener();

    public XmPersistentMsgDealService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        alarmDao = DbAccessor.getAlarmDao(this);
        newAlarmDao = DbAccessor.getNewAlarmDao(this);
        deviceDao = DbAccessor.getDeviceDao(this);
        xmSystem = XmSystemImpl.getInstance();
        sysEventDistributor = xmSystem.xmGetSysEventDistributor();
        // Registered last, after the distributor is obtained; deletions that happen before
        // onCreate runs are not seen.
        sysEventDistributor.registerOnDevDeleteListener(devDeleteListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the distributor from calling into a destroyed service and keeps it
        // from holding a reference to it.
        sysEventDistributor.unregisterOnDevDeleteListener(devDeleteListener);
        if(handler != null){
            handler.getLooper().quit();
            handler = null;
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    private class DevDeleteListener implements XmSysEvent.DevDeleteListener{

        @Override
        public void onDevDelete(int cameraId) {
            final XmAccount acc = xmSystem.xmGetCurAccount();
            // With no signed-in account there is no user id to key the rows, so nothing is
            // deleted.
            if(acc == null){
                return;
            }
            // Demo accounts skip cleanup and leave their local rows and files untouched.
            if(acc.isDemo()){
                return;
            }
            // All three steps use the account's user id and the event's camera id. Each step looks
            // up its own DAO and returns early on its own, so one step finding nothing does not
            // stop the others.
            deleteDevice(acc.getmUserId(),cameraId);
            deleteAlarms(acc.getmUserId(),cameraId);
            deleteNewAlarms(acc.getmUserId(),cameraId);
        }

    }

    /**
     * Deletes only an existing regular file. Missing paths and directories are ignored, and a
     * failed delete is logged rather than thrown.
     */
    private void deleteLocalFile(String path){
        File file = new File(path);
        if (file.exists() && !file.isDirectory()) {
            try {
                boolean rt = file.delete();
                if (!rt) {
                    Logger2.log("DeleteFile", "delete file:" + path + " err !");
                }
            } catch (Exception e) {
                // Exceptions are printed and swallowed, so one bad path does not abort the rest of
                // the cleanup.
                e.printStackTrace();
            }
        }
    }


    private void deleteDevice(int userId, int cameraId){
        IDeviceDao dao = DbAccessor.getDeviceDao(this);
        if (dao == null) {
            return;
        }
        // The device is looked up by the user id and camera id pair; if there is no row, neither
        // the thumbnail nor the row is touched.
        final DbXmDevice item = dao.queryByKey(userId, cameraId);
        if (item == null) {
            return;
        }
        // The thumbnail is removed before the row because the row is the only place its path is
        // read from.
        if(!TextUtils.isEmpty(item.getTinyImgFilePath())){
            deleteLocalFile(item.getTinyImgFilePath());
        }
        dao.RemoveBykey(userId, cameraId);
    }

    private void deleteAlarms(int userId, int cameraId){
        IAlarmDao dao = DbAccessor.getAlarmDao(this);
        if (dao == null) {
            return;
        }
        List<DbXmAlarm> alarms = dao.queryAllByUserIdAndCameraId(userId, cameraId);
        if (alarms == null) {
            return;
        }
        // A null or empty result returns early, so no broadcast is sent when there were no alarms.
        if (alarms.size() == 0) {
            return;
        }
        // Alarm files are deleted before their rows; alarms with an empty path have their rows
        // removed but no file deleted.
        for (DbXmAlarm alarm : alarms) {
            if (!TextUtils.isEmpty(alarm.getPath())) {
                deleteLocalFile(alarm.getPath());
            }

        }
        // The broadcast goes out only after at least one alarm row was removed, telling receivers
        // that alarm data changed.
        dao.remove(alarms);
        final Intent mIntent = new Intent();
        mIntent.setAction("ALARM_DELETE_ACTION");
        XmPersistentMsgDealService.this.sendBroadcast(mIntent);
    }

    private void deleteNewAlarms(int userId, int cameraId){
        INewAlarmDao dao = DbAccessor.getNewAlarmDao(this);
        if(dao == null){
            return;
        }
        // New-alarm rows are deleted in a single call, and no files are touched.
        dao.deleteByCameraId(userId,cameraId);
    }
}
