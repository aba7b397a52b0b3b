/*
 * Records one device-binding session from keyed parameters: Wi-Fi and account details, begin and
 * end times, and one DeviceBind per searched uuid whose flags later keys update. toJson writes
 * this state with the password masked, and fromJson rebuilds a BindAction from that JSON. The text
 * log is not part of the JSON, so fromJson never restores it.
 */
package com.xm.logger_lib.action;

import com.xm.logger_lib.LogParam;
import com.nordaren.utils.NetworkInfo2;
import com.nordaren.utils.Logger2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BindAction extends ActionBase{
    private String ssid;
    private String psw;

    private String wifiMac;
    private String mgrIp;
    private String serverAddr;

    private String username;
    private int userId;
    private String location;

    private long beginBindTime;
    private long endBindTime;
    /**
     * Grows only through "searchedUUID" parameters, which add at most one entry per uuid.
     */
    private List<DeviceBind> devices=new ArrayList<>();

    public static class DeviceBind{
        public String uuid=new String();
        public boolean isBindByOther;
        public boolean isBindSuc;
        public long bindSucTime;

        DeviceBind(){}
    }

    @Override
    public boolean finish(boolean error,LogParam... params) {
        // Stamped on every finish call, so the last call wins.
        endBindTime=System.currentTimeMillis();
        return super.finish(error,params);
    }

    /**
     * Most keys are matched ignoring case, but "searchedUUID" and "mgrIp" must match exactly.
     * Synchronized so concurrent progress calls do not interleave list updates.
     */
    @Override
    protected synchronized void appendLog(LogParam... params) {
        super.appendLog(params);
        for(LogParam param:params){
            if(param.key.equals("searchedUUID")){
                boolean skip=false;
                for(DeviceBind device:devices){
                    if(device.uuid.equals(param.value)) {
                        skip=true;
                        break;
                    }
                }
                // This return ends the whole call, so parameters after a duplicate uuid in the
                // same call are not read. Example: (searchedUUID=A, ssid=X) with A already listed
                // leaves ssid unchanged.
                if(skip) return;
                DeviceBind device=new DeviceBind();
                device.uuid=param.value;
                devices.add(device);
            }else if(param.key.toLowerCase().equals("otherbind")){
                boolean exist=false;
                for(DeviceBind device:devices){
                    if(device.uuid.equals(param.value)){
                        exist=true;
                        device.isBindByOther=true;
                        break;
                    }
                }
                // A status key only changes a uuid that is already listed; an unknown uuid is
                // ignored and the loop goes on. When the uuid is found, the return skips the
                // remaining parameters.
                if(exist)
                    return;
            }else if(param.key.toLowerCase().equals("canbind")){
                boolean exist=false;
                for(DeviceBind device:devices){
                    if(device.uuid.equals(param.value)){
                        exist=true;
                        device.isBindByOther=false;
                        break;
                    }
                }
                if(exist)
                    return;
            }else if(param.key.toLowerCase().equals("binderr")){
                boolean exist=false;
                for(DeviceBind device:devices){
                    if(device.uuid.equals(param.value)){
                        exist=true;
                        device.isBindSuc=false;
                        break;
                    }
                }
                if(exist)
                    return;
            }else if(param.key.toLowerCase().equals("bindsuc")){
                boolean exist=false;
                for(DeviceBind device:devices){
                    if(device.uuid.equals(param.value)){
                        exist=true;
                        device.isBindSuc=true;
                        device.bindSucTime=System.currentTimeMillis();
                        break;
                    }
                }
                if(exist)
                    return;
            }else if (param.key.toLowerCase().equals("ssid")) {
                this.ssid=param.value;
            }else if (param.key.toLowerCase().equals("psw")) {
                psw = param.value;
            }else if (param.key.toLowerCase().equals("wifimac")) {
                wifiMac = param.value;
            }else if (param.key.equals("mgrIp")) {
                // The value is parsed as a decimal long and narrowed to int before conversion;
                // unparsable text leaves -1.
                long ip = -1;

                try {
                    ip = Long.parseLong(param.value);
                }catch (Exception e) {
                }
                mgrIp = NetworkInfo2.intToIp((int) ip);

            }else if (param.key.toLowerCase().equals("serveraddr")) {
                serverAddr = param.value;
            }else if (param.key.toLowerCase().equals("username")) {
                username = param.value;
            }else if (param.key.toLowerCase().equals("userid")) {
                // Reset to -1 first, so an unparsable value still overwrites an earlier id.
                userId=-1;
                try {
                    userId = Integer.parseInt(param.value);
                } catch (Exception e){}
            }else if (param.key.toLowerCase().equals("location")) {
                location = param.value;
            }else if (param.key.toLowerCase().equals("bindbegin")) {
                    beginBindTime=System.currentTimeMillis();
                    Logger2.log("BindLog","======bindbegin "+beginBindTime);
            }
        }
    }
    public JSONObject toJson() {
        JSONArray devices=new JSONArray();
        JSONObject json = new JSONObject();
        try {
            for(DeviceBind device:this.devices){
                JSONObject deviceJson=new JSONObject();
                deviceJson.put("uuid",device.uuid);
                deviceJson.put("isbindByOther",device.isBindByOther);
                deviceJson.put("isBindSuc",device.isBindSuc);
                deviceJson.put("bindsuctime",device.bindSucTime);
                devices.put(deviceJson);
            }

            json.put("beginbindtime",beginBindTime);
            json.put("mBindDevs",devices);
            json.put("ssid",ssid);
            // Only asterisks of the same length are written, so fromJson reads back the mask and
            // not the password.
            json.put("psw",maskSecret(psw));

            json.put("wifimac",wifiMac);
            json.put("mgrIp",mgrIp);
            json.put("servercode",serverAddr);
            json.put("username",username);
            json.put("userid",userId);
            json.put("location",location);

            json.put("exception",exception);
            json.put("isOutofTimeAction",outOfTime);
            json.put("endbindtime",endBindTime);

        }catch (Exception e){
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Null stays null; "abc" becomes "***".
     */
    private static String maskSecret(String value){
        if(value==null)
            return null;
        char[] masked=new char[value.length()];
        java.util.Arrays.fill(masked,'*');
        return new String(masked);
    }

    /**
     * Returns null on any failure. A missing "mBindDevs" array makes optJSONArray return null, and
     * the length call then throws, so that case also returns null.
     */
    public static BindAction fromJson(String jsonString){
        BindAction action=null;
        try {
            action = new BindAction();
            JSONObject jsonObject = new JSONObject(jsonString);

            JSONArray devices=jsonObject.optJSONArray("mBindDevs");
            for(int i=0;i<devices.length();i++){
                JSONObject jsonDevice=devices.getJSONObject(i);
                DeviceBind device=new DeviceBind();
                device.uuid=jsonDevice.optString("uuid");
                device.isBindByOther=jsonDevice.optBoolean("isbindByOther");
                device.isBindSuc=jsonDevice.optBoolean("isBindSuc");
                device.bindSucTime=jsonDevice.optLong("bindsuctime");
                action.devices.add(device);
            }
            action.beginBindTime=jsonObject.optLong("beginbindtime");
            action.ssid = jsonObject.optString("ssid");
            action.psw=jsonObject.optString("psw");
            action.wifiMac=jsonObject.optString("wifimac");
            action.mgrIp=jsonObject.optString("mgrIp");
            action.serverAddr=jsonObject.optString("servercode");
            action.username=jsonObject.optString("username");
            // optInt and the other opt getters fall back to 0, false or "" for absent keys.
            action.userId=jsonObject.optInt("userid");
            action.location=jsonObject.optString("location");
            action.exception=jsonObject.optBoolean("exception");
            action.outOfTime =jsonObject.optBoolean("isOutofTimeAction");
            action.endBindTime=jsonObject.optLong("endbindtime");


        }catch (Exception e){
            e.printStackTrace();
            action=null;
        }
        return action;
    }

    public long getEndBindTime() {
        return endBindTime;
    }
    /**
     * Returns the live list, not a copy.
     */
    public List<DeviceBind> getDevices() {
        return devices;
    }

    public long getBeginBindTime() {
        return beginBindTime;
    }
    public String getSsid() {
        return ssid;
    }

    public String getUsername() {
        return username;
    }

    public int getUserId() {
        return userId;
    }

    public String getLocation() {
        return location;
    }
}
