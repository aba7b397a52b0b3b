/*
 * Counts how often each "errcode" value appears during an action. On finish it turns those counts
 * into each code's share of all errors, for subclasses to export.
 */
package com.xm.logger_lib.action;

import com.xm.logger_lib.LogParam;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ErrCodeAction extends ActionBase {
    protected HashMap<Integer,Integer> errCounts;
    protected HashMap<Integer,Float> errPercents;
    protected int errTimes;
    public ErrCodeAction(){
        super();
        errCounts=new HashMap<Integer,Integer>();
        errPercents=new HashMap<Integer,Float>();
    }

    @Override
    protected void appendLog(LogParam... params) {
        super.appendLog(params);

        for(LogParam param:params){
            if(param.key.toLowerCase().equals("errcode")){
                // A value that is not an integer is skipped without being counted.
                Integer errCode=0;
                try {
                    errCode=Integer.valueOf(param.value);
                }catch (Exception e){
                    continue;
                }
                Integer count=errCounts.get(errCode);
                if(count==null||count==0)
                    errCounts.put(errCode,1);
                else
                    errCounts.put(errCode,count+1);
            }
        }
    }

    /**
     * Always returns true. errTimes is added to and not reset, and the shares are computed only
     * here, so errPercents stays empty until finish.
     */
    @Override
    public boolean finish(boolean error, LogParam... params) {
        super.finish(error, params);

        for(Map.Entry<Integer,Integer> entry:errCounts.entrySet()){
            errTimes+=entry.getValue();
        }

        Set set = errCounts.entrySet();

        for (Object aSet : set) {
            Map.Entry entryTemp = (Map.Entry) aSet;
            // Example: counts {100:3, 200:1} give errTimes 4, so code 100 gets 0.75 and code 200
            // gets 0.25. With no counts the loop never runs, so nothing is divided by zero.
            float tempValue = Float.valueOf(errCounts.get(entryTemp.getKey())) * 1.0f / errTimes;
            errPercents.put((Integer)entryTemp.getKey(), tempValue);
        }

        return true;
    }

    /**
     * Array order follows HashMap iteration. A put that throws stops the loop and returns the
     * entries built so far.
     */
    JSONArray errsToJson(){
        JSONArray array=new JSONArray();
        int i=0;
        try {
            for (Map.Entry<Integer, Float> entry:errPercents.entrySet()) {
                JSONObject json=new JSONObject();
                json.put("errcode",entry.getKey().intValue());
                json.put("percent",entry.getValue().floatValue());
                array.put(i++,json);
            }
        }catch (Exception e){
        }
        return array;
    }
    public HashMap<Integer,Float> getErrPercents(){
        return errPercents;
    }
}
