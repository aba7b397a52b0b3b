package com.nordaren.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads one member of a JSON object text. Each getter gives null when the text is not a JSON
 * object or the member is missing or of another type.
 */
public class JsonUtils {

    public static JSONObject getJsonObject(String json, String key) {
        JSONObject obj = parse(json);
        return obj == null ? null : obj.optJSONObject(key);
    }

    public static JSONArray getJsonArray(String json, String key) {
        JSONObject obj = parse(json);
        return obj == null ? null : obj.optJSONArray(key);
    }

    /**
     * The member as text (numbers and booleans too), or null.
     */
    public static String getJsonValue(String json, String key) {
        JSONObject obj = parse(json);
        if (obj == null || !obj.has(key) || obj.isNull(key)) {
            return null;
        }
        return obj.optString(key);
    }

    private static JSONObject parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }
}
