/*
 * Stores each logged action as a database row that pairs the action's JSON with a snapshot of the
 * phone's environment and the time of saving. Realplay and playback actions first ask the camera
 * for its version and store it as the action's name. Their rows are therefore written later, from
 * the callback. All other types are written at once.
 */
package com.pelrelio.log;

import android.content.Context;

import com.pelrelio.db.DbAccessor;
import com.pelrelio.db.dao.idao.ILogDao;
import com.pelrelio.db.model.DbXmLog;
import com.xm.logger_lib.LogType;
import com.xm.logger_lib.appender.Appender;
import com.xm.logger_lib.action.Action;
import com.xm.logger_lib.action.NamedAction;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.TimeUtils;
import com.nordaren.utils.LogUtil;

import org.json.JSONObject;

/**
 *数据库日志写入者
 *
 */
public class DbLogWriter implements Appender {

    private Context context;
    private ILogDao dao;

    public DbLogWriter(Context context){
        this.context = context;
        dao = DbAccessor.getLogDao(context);
    }

    private void saveLog(final LogType type, final Action action){
        // The time is read when the row is saved, so for the two camera types it is the moment the
        // version reply arrived, not the moment append was called.
        long occurredTime = TimeUtils.currentTime();
        DbXmLog newLog = new DbXmLog();
        newLog.setOccurredTime(occurredTime);
        newLog.setActionJson(action.toJson().toString());
        newLog.setActionType(type.code);
        JSONObject phoneEnvJson = PhoneEnvInfo.capture(context).toJson();
        newLog.setPhoneEnvJson(phoneEnvJson == null ? "" : phoneEnvJson.toString());
        newLog.setExceptionOption(action.isAbnormal());
        dao.insertLog(newLog);
        LogUtil.info("UploadJsonLog"," mDao.insertLog:" + action.toJson().toString());
    }
    @Override
    public void append(final LogType type, final Action action) {
        if (type == LogType.Realplay || type==LogType.Playback) {
            // The cast assumes every Realplay or Playback action is a NamedAction. Its camera id
            // selects which info manager is asked.
            XmSystemImpl.getInstance().xmGetInfoManager(((NamedAction) action).getCameraId()).xmGetCameraVersion(new OnXmListener() {
                @Override
                public void onSuc(Object obj) {
                    String mver = (String) obj;
                    ((NamedAction) action).setName(mver);
                    saveLog(type, action);
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    ((NamedAction) action).setName("");
                    saveLog(type, action);
                }
            });
        }else {
            saveLog(type,action);
        }
    }
}
