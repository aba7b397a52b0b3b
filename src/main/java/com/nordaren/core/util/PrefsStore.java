/*
 * Static wrapper over one private SharedPreferences file. init must run before any put or get,
 * because prefs is null until then. Each put commits synchronously, and gets return "", false or 0
 * for missing keys.
 */
package com.nordaren.core.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    private static SharedPreferences prefs ;
    
    public static void init(Context context){
        prefs = context.getSharedPreferences("__XM_CAMERA_VERSION_SP", Context.MODE_PRIVATE);
    }
    
    public static void putString(String key,String  value){
        prefs.edit().putString(key, value).commit();
    }
    public static String getString(String key){
        return prefs.getString(key, "");
    }
    
    public static void putBoolean(String key,boolean  value){
        prefs.edit().putBoolean(key, value).commit();
    }
    
    public static boolean getBoolean(String key){
        return prefs.getBoolean(key, false);
    }
    
    public static void putInt(String key,int  value){
        prefs.edit().putInt(key, value).commit();
    }
    
    public static int getInt(String key){
        return prefs.getInt(key, 0);
    }
}
