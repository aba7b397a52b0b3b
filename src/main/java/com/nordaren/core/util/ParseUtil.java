/*
 * Static helpers that turn an int into little-endian bytes, a "yyyy-MM-dd HH:mm:ss" string into a
 * Date, and a flat JSON object into a string map; a failed parse prints a stack trace and yields
 * null.
 */
package com.nordaren.core.util;

import com.nordaren.utils.StringUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseUtil {

    public ParseUtil() {
    }

    public static byte[] toBytes(int integer) {
        int integer_size = integer < 0 ? ~integer : integer;
        // byte_count is the number of low-order bytes the value needs: for 300, 23 leading zeros
        // give (40 - 23) / 8 = 2, so the result is {0x2C, 0x01, 0, 0}. The array always has four
        // bytes, and those not written stay 0.
        int byte_count = (40 - Integer.numberOfLeadingZeros(integer_size)) / 8;
        byte[] byte_array = new byte[4];
        for (int k = 0; k < byte_count; k++)
            byte_array[k] = ((byte) (integer >>> 8 * k));
        return byte_array;
    }

    public static Date parseDate(String string) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date = null;
        try {
            date = dateFormat.parse(string);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static Map<String, String> parseJsonMap(String jsonString) {
        Map<String, String> map = new HashMap<String, String>();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }// 首先变成一个json格式的对象
        if (jsonObject == null)
            return null;
        String value;
        for (Iterator<String> keyIter = jsonObject.keys(); keyIter.hasNext();)
        {

            String key = keyIter.next();
            try {
                value = jsonObject.getString(key);
            } catch (Exception e) {
                e.printStackTrace();
                value = "";
            }
            // A key whose value cannot be read as a string, or whose value StringUtil.isNotEmpty
            // rejects, is left out of the map.
            if(StringUtil.isNotEmpty(value))
                map.put(key, value);

        }
        return map;
    }
}
