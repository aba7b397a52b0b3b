/*
 * Holds one cloud storage order for a device: user, device and provider ids, storage mode, an
 * enabled flag, start and end times, and a config string. getValidDays reads a day count out of
 * config. toString writes the fields as a JSON object. fromString builds a new instance from such
 * text and returns null when the text cannot be read.
 */
package com.nordaren.core.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class XmCloudeOrderInfo  implements Serializable{

    int user_id;
    int device_id;
    int cloud_provider_id;
    int storage_mode; //  0视频云  1云存储
    boolean cloud_enable_state;
    int order_start_time;
    int order_end_time;
    String config;

    public int getUser_id() {
        return user_id;
    }
    public int getStorage_mode(){ return storage_mode;}
    public void setStorage_mode(int storage_mode) {
        this.storage_mode = storage_mode;
    }
    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getDevice_id() {
        return device_id;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public int getOrder_start_time() {
        return order_start_time;
    }

    public void setOrder_start_time(int order_start_time) {
        this.order_start_time = order_start_time;
    }

    public int getOrder_end_time() {
        return order_end_time;
    }

    public void setOrder_end_time(int order_end_time) {
        this.order_end_time = order_end_time;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    /**
     * Returns -1 when config is null or empty, has fewer than two '|' pieces, or has a second
     * piece that is not an integer. For example, "m|30" and "m|30|x" give 30, while "30" and
     * "m|abc" give -1.
     */
    public int getValidDays(){

        if(config==null || config.isEmpty()){
            return  -1;
        }else{
            // The bar is escaped because split takes a regular expression, in which a bare |
            // matches the empty string.
            String []cfgs = config.split("\\|");
            // 天数取 '|' 分隔后的第二段
            if(cfgs!=null && cfgs.length>=2){

                // Starts at -1 so that a value Integer.valueOf rejects, such as " 30" with a
                // leading space, falls back to -1.
                int count=-1;
                try{
                    count = Integer.valueOf(cfgs[1]);
                }catch (NumberFormatException e){

                }

                return count;

            }else {
                return  -1;
            }
        }

    }


    public  int getCloud_provider_id() {
        return cloud_provider_id;
    }

    public void setCloud_provider_id(int cloud_provider_id) {
        this.cloud_provider_id = cloud_provider_id;
    }

    public boolean getCloud_enable_state() {
        return cloud_enable_state;
    }

    public void setCloud_enable_state(boolean cloud_enable_state) {
        this.cloud_enable_state = cloud_enable_state;
    }

    /**
     * A JSONException stops the puts where it happens, and the text returned then holds only the
     * keys written before it.
     */
    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id",user_id);
            jsonObject.put("device_id",device_id);
            jsonObject.put("cloud_provider_id",cloud_provider_id);
            jsonObject.put("storage_mode",storage_mode);
            jsonObject.put("cloud_enable_state",cloud_enable_state);
            jsonObject.put("order_start_time",order_start_time);
            jsonObject.put("order_end_time",order_end_time);
            jsonObject.put("config",config);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * A missing key or a value of the wrong type raises JSONException, which is caught here, so
     * callers must handle a null result.
     */
    public static XmCloudeOrderInfo fromString(String jsonStr){

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            XmCloudeOrderInfo cloudeOrderInfo = new XmCloudeOrderInfo();
            cloudeOrderInfo.setUser_id(jsonObject.getInt("user_id"));
            cloudeOrderInfo.setDevice_id(jsonObject.getInt("device_id"));
            cloudeOrderInfo.setCloud_provider_id(jsonObject.getInt("cloud_provider_id"));
            cloudeOrderInfo.setCloud_enable_state(jsonObject.getBoolean("cloud_enable_state"));
            cloudeOrderInfo.setOrder_start_time(jsonObject.getInt("order_start_time"));
            cloudeOrderInfo.setOrder_end_time(jsonObject.getInt("order_end_time"));
            cloudeOrderInfo.setConfig(jsonObject.getString("config"));
            return  cloudeOrderInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }
}
