/*
 * Default action that gathers "log" parameters into a timestamped text log and keeps exception and
 * timeout flags; subclasses add their own keys by overriding appendLog.
 */
package com.xm.logger_lib.action;

import com.xm.logger_lib.LogParam;
import com.nordaren.utils.TimeUtils;

import org.json.JSONObject;

public class ActionBase implements Action {
    protected boolean exception=false;
    protected boolean outOfTime =false;


    protected StringBuilder log;

    public ActionBase(){
        log=new StringBuilder();
        log.append("\r\n");
    }
    /**
     * Only keys equal to "log", ignoring case, are kept here, each as time#value on its own line;
     * any other key is left to subclasses.
     */
    protected void appendLog(LogParam... params){
        for(LogParam param:params){
            if(param.key.toLowerCase().equals("log")){
                log.append(TimeUtils.getTimeString())
                .append("#")
                .append(param.value)
                .append("\r\n");
            }
        }
    }

    @Override
    public void begin(LogParam... params) {
        appendLog(params);
    }

    @Override
    public void progress(LogParam... params) {
        appendLog(params);
    }

    /**
     * Always returns true, so LogManager reports and closes the action on its first finish.
     */
    @Override
    public boolean finish(boolean error, LogParam... params) {
        appendLog(params);
        this.exception =error;
        return true;
    }
    public String getLog(){
        return log.toString();
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        return json;
    }

    @Override
    public boolean isAbnormal() {
        // True if finish was called with error true, or if the timeout timer marked this action.
        return exception|| outOfTime;
    }

    public boolean isException() {
        return exception;
    }

    public boolean isOutOfTime() {
        return outOfTime;
    }

    @Override
    public void markOutOfTime() {
        outOfTime =true;
    }
    @Override
    public boolean canTimeout() {
        return true;
    }
}
