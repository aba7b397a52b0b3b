/*
 * Builds the upload payload from stored log rows: a root object with app and device header fields,
 * plus a data_list array with one item per accepted row. Each row's action JSON and environment
 * JSON are parsed back. Then the fill method for the row's type writes the item and decides
 * whether to keep it; a false result drops the item. Every fill method derives reason_code from
 * the action's error counts through toReasonCode, and the realplay and playback fills may then
 * replace it based on frame state.
 */
package com.pelrelio.log;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.xm.logger_lib.LogType;
import com.xm.logger_lib.action.Action;
import com.xm.logger_lib.action.BindAction;
import com.xm.logger_lib.action.LoginAction;
import com.xm.logger_lib.action.PlaybackAction;
import com.xm.logger_lib.action.RealPlayAction;
import com.nordaren.utils.AppUtils;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.TimeUtils;
import com.nordaren.utils.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *json字符串构造机构
 *
 */

public class LogJsonBuilder {



    /**
     * Picks the error code with the largest value in errCount and maps it to a reason code. Only a
     * strictly greater value replaces the current pick, so on a tie the entry met first wins, and
     * HashMap iteration order is not defined. For example, {102: 0.25, 1201: 0.5} picks 1201 and
     * returns 13. A code with no case here also returns 0, the same value the fill methods treat
     * as success.
     */
    private static int toReasonCode(HashMap<Integer, Float> errCount, Action action, LogType type){

        int mostErrType = 0;
        float maxNum = 0 ;
        for (Map.Entry<Integer,Float> entry: errCount.entrySet()){
            if (entry.getValue() > maxNum){
                maxNum = entry.getValue();
                mostErrType = entry.getKey();
            }
        }
        // An empty map, or one whose values are all 0 or below, leaves maxNum at 0 and returns 0
        // before the switch is reached.
        if (maxNum==0){
            return 0;
        }
        int resoneCode = 0;
        switch (mostErrType){
            case 102:
                resoneCode = 11;
                break;
            case 104:
                resoneCode = 12;
                break;
            case 1201:
                resoneCode = 13;
                break;

        //云
            case 11501:
            case 11502:
            case 11503:
            case 11507:
                resoneCode = 101;
                break;
            case 11509:
                resoneCode = 102;
                break;
            // This code depends on the log type: Login gives 10, Realplay 20 and Playback 30, and
            // any other type keeps 0.
            case 15000:
                switch (type){
                    case Login:
                        resoneCode = 10;
                        break;
                    case Realplay:
                        resoneCode = 20;
                        break;
                    case Playback:
                        resoneCode = 30;
                        break;
                }
                break;
            case 12000:
            case 12001:
            case 12002:
                resoneCode = 104;
                break;
            case 40003:
                resoneCode = 105;
                break;
            case 40002:
                resoneCode = 103;
                break;

            case 802:
                resoneCode = 100;
                break;
            case 12005:
                resoneCode = 106;
                break;
            case 14000:
                resoneCode = 108;
                break;

            case 500002:
                resoneCode = 1;
                break;
            case 500005:
                resoneCode = 109;
                break;
            case 5000010:
                resoneCode = 110;
                break;
            case 500010:
                resoneCode = 43;
                break;
            case 600010:
                resoneCode = 111;
                break;
            default:
                break;
        }
        return resoneCode;
    }

    /**
     * Writes a type 1 item with the environment fields, the formatted time and the account fields,
     * then decides whether to keep it. With reason 0, the log field holds the login duration in
     * milliseconds; otherwise it holds a fixed error text. It returns false, so the row is
     * dropped, when the IP, country code or user name is empty or the login took over 30000 ms.
     * For example, begin 1000 and end 32000 gives 31000, and the item is discarded. These checks
     * run even when obj is null, and any exception also returns false.
     */
    private static boolean fillLoginItem(JSONObject obj, LoginAction action, PhoneEnvInfo info, long time){
        //登录行为，时间戳来自日志时间戳
        try {
            if (obj!=null){
                obj.put("type", 1);
                obj.put("ip", info.getIp());
                obj.put("app_ver", info.getAppVersion());
                obj.put("apn", info.getApn());
                obj.put("rssi", info.getRssi());
                obj.put("os", info.getOsVersion());
                obj.put("time", TimeUtils.formatTime(time));
                obj.put("location", action.getCountryCode());
                obj.put("user_id", action.getUsername());
                obj.put("reason_ver", 1);
                int reasonCode = toReasonCode(action.getErrPercents(),action,LogType.Login);
                obj.put("reason_code", reasonCode);
                if (reasonCode == 0){
                    obj.put("log",action.getEndTime() - action.getBeginTime());
                }else {
                    action.getEndTime();
                    action.getBeginTime();
                    action.getLog();
                    obj.put("log","LoginErr");
                }
                LogUtil.info("UploadLog","addLoginItemToArr ip:"+info.getIp()+" location:"+action.getCountryCode()+" usetime:"+(action.getEndTime() - action.getBeginTime()));
            }
            if (TextUtils.isEmpty(info.getIp()) || TextUtils.isEmpty(action.getCountryCode()) || TextUtils.isEmpty(action.getUsername()) || action.getEndTime() - action.getBeginTime() > 30000){
                return false;
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes a type 2 item. Unlike the login fill, it keeps the item whatever the values and
     * returns false only when a put or getter throws.
     */
    private static boolean fillRealplayItem(JSONObject obj, RealPlayAction action, PhoneEnvInfo info, long time){
        try {
            if (obj!=null) {
                obj.put("type",2);
                obj.put("ip", info.getIp());
                obj.put("app_ver",info.getAppVersion());
                obj.put("apn",info.getApn());
                obj.put("rssi",info.getRssi());
                obj.put("os",info.getOsVersion());
                obj.put("time",TimeUtils.formatTime(time));
                obj.put("location",action.getCountryCode());
                obj.put("user_id", action.getUserId());
                obj.put("reason_ver", 1);
                int reasonCode = toReasonCode(action.getErrPercents(),action,LogType.Realplay);
                obj.put("reason_code",reasonCode);
                if (reasonCode == 0){
                    obj.put("log","realplaySuc");
                }else {
                    obj.put("log","realplayFail");
                }
                // When playback had started, was marked out of time and no I-frame arrived,
                // reason_code is replaced by 21. The log text was already chosen from the
                // toReasonCode result and is left as it was.
                if (action.getStartSucTime() != 0 && action.isOutOfTime() && action.getIFrameCount() == 0){
                    obj.put("reason_code", 21);
                }
                // ipc_rmware comes from the action's name, which DbLogWriter set to the camera
                // version reply, or to empty on failure, before saving the row.
                obj.put("ipc_mac", action.getMac());
                obj.put("ipc_rmware", action.getName());
                obj.put("iframe", action.getIFrameCount());
                obj.put("pframe", action.getPFrameCount());
                obj.put("play_suc_use_time", action.getStartUseTime());
                obj.put("first_iframe_use_time", action.getFirstIFrameUseTime());
                obj.put("total_play_suc_time",action.getTotalPlayTime());
                LogUtil.info("UploadLog", "1ipc_rmware:" + action.getName() +" location:"+action.getCountryCode());
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes a type 3 item with the same environment and frame fields as realplay, plus the file
     * name and play position.
     */
    private static boolean fillPlaybackItem(JSONObject obj, PlaybackAction action, PhoneEnvInfo info, long time){
        try {
            if (obj!=null) {
                obj.put("type",3);
                obj.put("ip", info.getIp());
                obj.put("app_ver",info.getAppVersion());
                obj.put("apn",info.getApn());
                obj.put("rssi",info.getRssi());
                obj.put("os",info.getOsVersion());
                obj.put("time",TimeUtils.formatTime(time));
                obj.put("location",action.getCountryCode());
                obj.put("user_id", action.getUserId());
                obj.put("log",action.getLog());
                obj.put("reason_ver", 1);
                int reasonCode = toReasonCode(action.getErrPercents(),action,LogType.Playback);
                obj.put("reason_code",reasonCode);
                if (reasonCode == 0){
                    obj.put("log","playBackSuc");
                }else {
                    obj.put("log","playBackFail");
                }
                // The same override as in realplay, but with reason 31.
                if (action.getStartSucTime() != 0 && action.isOutOfTime() && action.getIFrameCount() == 0){
                    obj.put("reason_code", 31);
                }
                obj.put("ipc_mac", action.getMac());
                obj.put("file", action.getFileName());
                // The position gets a percent sign, so 42 is sent as "42%".
                obj.put("pos", action.getPlayPos()+"%");
                obj.put("ipc_rmware", action.getName());
                obj.put("iframe", action.getIFrameCount());
                obj.put("pframe", action.getPFrameCount());
                obj.put("play_suc_use_time", action.getStartUseTime());
                obj.put("first_iframe_use_time", action.getFirstIFrameUseTime());
                obj.put("total_play_suc_time", action.getTotalPlayTime());
                // The item is dropped when the first I-frame time is negative or above 100000. The
                // fields are already written by now, but the caller discards the object on false.
                if (action.getFirstIFrameUseTime() < 0 || action.getFirstIFrameUseTime() > 100000){
                    return false;
                }
                LogUtil.info("UploadLog", "2ipc_rmware:" + action.getName() +" location:"+action.getCountryCode());
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes a type 4 item for adding a device and derives its reason and duration from the bind
     * attempts. user_id falls back to the user name when the numeric id is 0.
     */
    private static boolean fillAddDevItem(JSONObject obj, BindAction action, PhoneEnvInfo info, long time){
        try {
            if (obj!=null) {
                obj.put("type", 4);
                obj.put("ip", info.getIp());
                obj.put("app_ver",info.getAppVersion());
                obj.put("apn",info.getApn());
                obj.put("rssi",info.getRssi());
                obj.put("os",info.getOsVersion());
                obj.put("time",TimeUtils.formatTime(time));
                obj.put("user_id",action.getUserId() == 0 ? action.getUsername() : action.getUserId());
                obj.put("location", action.getLocation());
                obj.put("reason_ver", 1);

                long beginTime = action.getBeginBindTime();
                long endTime = 0;
                long reason = 40;

                List<BindAction.DeviceBind> deviceBinds = action.getDevices();

                // The first device with isBindSuc gives reason 0, with its bindSucTime as the end
                // time. With no success, or an empty list, reason stays 40.
                for (BindAction.DeviceBind deviceBind : deviceBinds){
                    //bind success
                    reason = 40;
                    if (deviceBind.isBindSuc){
                        reason=0;
                        endTime = deviceBind.bindSucTime;
                        break;
                    }
                }
                // A single device marked isBindByOther gives 45 even if it also reported success,
                // and its bindSucTime becomes the end time.
                if (deviceBinds.size()==1 && deviceBinds.get(0).isBindByOther){
                    reason = 45;
                    endTime = deviceBinds.get(0).bindSucTime;
                }

                // Only a bind that is still at reason 40 takes the action's end bind time.
                if (reason == 40){
                    endTime = action.getEndBindTime();
                }

                // An SSID containing "5g" in any letter case gives 42. Because the next check
                // requires reason 40, 42 wins over the special-character reason 41.
                if (reason == 40 && action.getSsid().toLowerCase().contains("5g")){
                    reason = 42;
                }
                if (reason == 40 && StringUtil.containsSpecialChar(action.getSsid())){
                    reason = 41;
                }
                obj.put("reason_code",reason);
                LogUtil.info("bindbinddev","=====bindbinddev "+info.getIp()+" beginbindtime:"+beginTime+" endbindsuctime:"+ endTime+ " usetime "+(endTime - beginTime)+" resoncode "+ reason);
                // Attempts shorter than 15000 ms are dropped whatever the reason. For example,
                // begin 10000 and end 20000 gives 10000, and the method returns false.
                if (endTime - beginTime < 15000){
                    return false;
                }
                // A success logs the duration in milliseconds; every other reason logs a fixed
                // error text.
                if (reason == 0){
                    obj.put("log", endTime - beginTime);
                }else {
                    action.getLog();
                    obj.put("log", "addErr");
                }
            }

            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Header fields for the whole payload. An exception stops the remaining puts, but the root is
     * still used by the caller.
     */
    private static void fillAppInfo(JSONObject obj, Context context){
        try {
            obj.put("ver", 1);
            obj.put("platform", "android");
            obj.put("model", AppUtils.getModel());
            obj.put("udid", "");
            obj.put("appid", AppUtils.getPackageName(context));
            obj.put("arch", AppUtils.getArch());
            obj.put("build_code", AppUtils.getBuildCode(context));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads every row from the first one, parses it by type and collects the kept items under
     * data_list. It returns null when the cursor is null or empty, when no row is of a handled
     * kind, or on any exception. The cursor is not closed here and ends past its last row. hasItem
     * turns true as soon as a handled row is seen, even if that row fails to parse or its fill
     * returns false, so a non-null result can carry an empty data_list.
     */
    public static String buildUploadJson(Cursor cursor,Context context){
        try {
            JSONObject rootObj = new JSONObject();
            fillAppInfo(rootObj,context);
            if (cursor!=null && cursor.moveToFirst()){
                LogUtil.info("UploadJsonLogbuild","====move to first===");
                JSONArray dataListArr = new JSONArray();
                boolean hasItem = false;
                do{
                    int colAction = cursor.getColumnIndex("actionJson");
                    int colPhoneEnv = cursor.getColumnIndex("phoneEnvJson");
                    int colActionType = cursor.getColumnIndex("actionType");
                    int colTime = cursor.getColumnIndex("occurredTime");
                    int isOp = cursor.getColumnIndex("isExceptionOption");
                    String actionJson = cursor.getString(colAction);
                    String phoneEnvJson = cursor.getString(colPhoneEnv);
                    int actionType = cursor.getInt(colActionType);
                    int isExceptionOp = cursor.getInt(isOp);
                    long occurredTime = cursor.getLong(colTime);
                    boolean isSuc = false;
                    JSONObject dataItem = null;
                    LogUtil.info("UploadJsonLogbuild","======fromJson "+actionType+" "+LogType.Login.code+" isExceptionOp:"+isExceptionOp);
                    // Login and add-device rows are always considered. Realplay and playback rows
                    // are considered only when their isExceptionOption column is non-zero, and all
                    // other types are skipped.
                    if (actionType == LogType.Login.code){
                        dataItem = new JSONObject();
                        LoginAction loginAction = LoginAction.fromJson(actionJson);
                        PhoneEnvInfo phoneEnvInfo = PhoneEnvInfo.fromJson(phoneEnvJson);
                        hasItem = true;
                        if (loginAction == null || phoneEnvInfo == null){
                            isSuc = false;
                        }else {
                            isSuc = fillLoginItem(dataItem, loginAction, phoneEnvInfo, occurredTime);
                        }
                    }else if (actionType == LogType.Realplay.code && isExceptionOp != 0){
                        dataItem = new JSONObject();
                        RealPlayAction realPlayAction = RealPlayAction.fromJson(actionJson);
                        PhoneEnvInfo phoneEnvInfo = PhoneEnvInfo.fromJson(phoneEnvJson);
                        LogUtil.info("UploadJsonLogbuild", "LogAction.Realplay.type " + realPlayAction + " " + phoneEnvInfo);
                        hasItem = true;
                        if (realPlayAction == null || phoneEnvInfo == null) {
                            isSuc = false;
                        } else {
                            isSuc = fillRealplayItem(dataItem, realPlayAction, phoneEnvInfo, occurredTime);
                        }
                    }else if (actionType == LogType.Playback.code && isExceptionOp != 0){
                        dataItem = new JSONObject();
                        PlaybackAction pbAction = PlaybackAction.fromJson(actionJson);
                        PhoneEnvInfo phoneEnvInfo = PhoneEnvInfo.fromJson(phoneEnvJson);
                        hasItem = true;
                        if (pbAction == null || phoneEnvInfo == null) {
                            isSuc = false;
                        } else {
                            isSuc = fillPlaybackItem(dataItem, pbAction, phoneEnvInfo, occurredTime);
                        }
                    }else if (actionType == LogType.AddDev.code){
                        dataItem = new JSONObject();
                        BindAction bindAction = BindAction.fromJson(actionJson);
                        PhoneEnvInfo phoneEnvInfo = PhoneEnvInfo.fromJson(phoneEnvJson);
                        hasItem = true;
                        if (bindAction == null || phoneEnvInfo == null){
                            isSuc = false;
                        }else {
                            isSuc = fillAddDevItem(dataItem, bindAction, phoneEnvInfo, occurredTime);
                        }
                    }
                    if (dataItem!=null && isSuc){
                        dataListArr.put(dataItem);
                    }
                }while (cursor.moveToNext());
                rootObj.put("data_list",dataListArr);
                return hasItem ? rootObj.toString() : null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }


}
