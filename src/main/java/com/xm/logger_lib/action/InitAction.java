/*
 * Follows the init and location phases through keyed parameters, stamping wall-clock times when
 * their begin and end keys arrive and keeping location, server and manager-IP values. It inherits
 * the error-code shares from ErrCodeAction. finish succeeds only once both "initend" and
 * "locationend" have been seen; until then LogManager keeps the action running. toJson and
 * toString report this state, and LogcatAppender prints toString.
 */
package com.xm.logger_lib.action;

import com.xm.logger_lib.LogParam;
import com.nordaren.utils.TimeUtils;
import com.nordaren.utils.Logger2;

import java.util.Map;

import org.json.JSONObject;

public class InitAction extends ErrCodeAction {
    private boolean inited;
    private boolean located;

    private long initBeginTime;
    private long initEndTime;
    private long locationBeginTime;
    private long locationEndTime;

    private String lastLocation;
    private String curLocation;
    private String serverCode;
    private String mgrIp;

    /**
     * Empty strings let toJson and toString write "" instead of null for fields never set.
     */
    public InitAction(){
        lastLocation="";
        curLocation="";
        serverCode="";
        mgrIp="";
    }

    public JSONObject toJson(){
        JSONObject json = new JSONObject();
        try
        {
            json.put("InitBeginTime",initBeginTime);
            json.put("InitEndTime",initEndTime);;
            json.put("LocationBeginTime",locationBeginTime);
            json.put("LocationEndTime",locationEndTime);

            json.put("InitLastLocation",lastLocation);
            json.put("InitCurLocation",curLocation);
            json.put("InitServercode",serverCode);
            json.put("InitMgrIp",mgrIp);

            json.put("isInited",inited);
            json.put("isLocationed",located);

            // errTimes and errs are filled only by finish, so before the first finish they show 0
            // and an empty array.
            json.put("errTimes",errTimes);

            json.put("errs",errsToJson());

            json.put("exception",exception);

            json.put("log",this.getLog());
            json.put("isOutofTimeAction",this.outOfTime);
        }catch (Exception e){
            e.printStackTrace();
        }
        return json;
    }


    @Override
    public String toString(){
        StringBuilder sb=new StringBuilder();
        sb.append("init action ");

        sb.append("InitBeginTime:").append(TimeUtils.formatTime(initBeginTime)).append("\r\n");
        sb.append("InitEndTime:").append(TimeUtils.formatTime(initEndTime)).append("\r\n");
        sb.append("LocationBeginTime:").append(TimeUtils.formatTime(locationBeginTime)).append("\r\n");
        sb.append("LocationEndTime:").append(TimeUtils.formatTime(locationEndTime)).append("\r\n");
        sb.append("InitLastLocation:").append(lastLocation).append("\r\n");
        sb.append("InitCurLocation:").append(curLocation).append("\r\n");
        sb.append("InitServercode:").append(serverCode).append("\r\n");
        sb.append("InitMgrIp:").append(mgrIp).append("\r\n");

        for(Map.Entry<Integer,Float> entry:errPercents.entrySet()){
            sb.append("errcode:").append(entry.getKey()).append("--");
            sb.append("percent:").append(entry.getValue()).append("\r\n");;
        }
        sb.append("log:").append(this.getLog());
        return sb.toString();
    }
    /**
     * Keys are matched ignoring case. For the time keys only the key matters and the time is taken
     * at the call; for the four string keys the value is stored as given.
     */
    @Override
    protected synchronized void appendLog(LogParam... params) {
        super.appendLog(params);
        for(LogParam param:params){
            switch (param.key.toLowerCase()){
                case "initbegin":
                    initBeginTime=System.currentTimeMillis();
                    break;
                case "initend":
                    initEndTime=System.currentTimeMillis();
                    inited=true;
                    break;
                case "locationbegin":
                    Logger2.log("initloger","locationbegin---- ");
                    locationBeginTime=System.currentTimeMillis();
                    break;
                case "locationend":
                    Logger2.log("initloger","locationend---- ");
                    locationEndTime=System.currentTimeMillis();
                    located=true;
                    break;
                case "lastlocation":
                    lastLocation=param.value;
                    break;
                case "curlocation":
                    curLocation=param.value;
                    break;
                case "servercode":
                    serverCode=param.value;
                    break;
                case "mgrip":
                    mgrIp=param.value;
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Reflects only the timeout flag; an error passed to finish does not make an init action
     * abnormal.
     */
    @Override
    public boolean isAbnormal() {
        return outOfTime;
    }

    @Override
    public void begin(LogParam... params) {
        Logger2.log("initloger", "logBegin---- ");
        super.begin(params);
        // Set after super.begin, so it overrides any "initbegin" passed to begin. A later progress
        // call with "initbegin" can still reset it.
        initBeginTime = System.currentTimeMillis();
    }

    /**
     * Example: after "initend" but no "locationend" this returns false, so LogManager keeps the
     * action and its timeout entry, and a later finish repeats the error-share pass. Synchronized
     * on the same monitor as appendLog.
     */
    @Override
    public synchronized boolean finish(boolean error, LogParam... params) {
        super.finish(error, params);
        Logger2.log("initloger", "logFinish " + inited + " " + located);
        return inited && located;
    }
}
