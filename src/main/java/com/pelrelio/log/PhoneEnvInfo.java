/*
 * Holds a snapshot of the phone and app environment for one log entry. capture fills it from the
 * running app, toJson stores it under m-prefixed keys, and fromJson reads those keys back when
 * rows are uploaded. The keys in toJson and fromJson must stay identical, including the spelling
 * "mModle", or stored rows decode with empty or zero fields.
 */
package com.pelrelio.log;

import android.content.Context;

import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.utils.AppUtils;
import com.nordaren.utils.NetworkInfo2;

import org.json.JSONObject;

/**
 *手机环境信息
 *
 */
public class PhoneEnvInfo {

    private String appVersion;
    private String imei;
    private int buildCode;
    private String pkgName;
    private String arch;
    private String model;
    private String osVersion;
    private String ip;
    private int rssi;
    private String apn;

    public JSONObject toJson(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("mAppversion", appVersion);
            obj.put("mImei", imei);
            obj.put("mBuildCode", buildCode);
            obj.put("mPkgName", pkgName);
            obj.put("mArch", arch);
            obj.put("mModle", model);
            obj.put("mPhoneOsVersion", osVersion);
            obj.put("mIp", ip);
            obj.put("mRssi", rssi);
            obj.put("mApn", apn);
        }catch (Exception e){
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Missing keys become "" or 0 through optString and optInt. Text that cannot be parsed as a
     * JSON object returns null, which the upload builder treats as an unusable row.
     */
    static public PhoneEnvInfo fromJson(String json){
        try {
            PhoneEnvInfo info = new PhoneEnvInfo();
            JSONObject obj = new JSONObject(json);
            info.appVersion = obj.optString("mAppversion");
            info.imei = obj.optString("mImei");
            info.buildCode = obj.optInt("mBuildCode");
            info.pkgName = obj.optString("mPkgName");
            info.arch = obj.optString("mArch");
            info.model = obj.optString("mModle");
            info.osVersion = obj.optString("mPhoneOsVersion");
            info.ip = obj.optString("mIp");
            info.rssi = obj.optInt("mRssi");
            info.apn = obj.optString("mApn");
            return info;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 捕获当前手机环境信息
     */
    static public PhoneEnvInfo capture(Context context){
        PhoneEnvInfo info = new PhoneEnvInfo();
        NetworkInfo2 networkInfo = new NetworkInfo2(context);
        info.appVersion = AppUtils.getAppVersion(context);
        info.imei = AppUtils.getImei(context);
        info.buildCode = AppUtils.getBuildCode(context);
        info.pkgName = AppUtils.getPackageName(context);
        info.arch = AppUtils.getArch();
        info.model = AppUtils.getModel();
        info.osVersion = AppUtils.getOsVersion();
        // ip is taken from XmSystemImpl.xmGetMgrIp() and rssi from NetworkInfo2, while apn is
        // always set to a fixed text.
        info.ip = XmSystemImpl.getInstance().xmGetMgrIp();
        info.rssi = networkInfo.getRssi();
        info.apn = "unknown not get TELEPHONY_SERVICE";
        return info;
    }



    public String getAppVersion() {
        return appVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getApn() {
        return apn;
    }

    public String getIp() {
        return ip;
    }

    public int getRssi() {
        return rssi;
    }
}
