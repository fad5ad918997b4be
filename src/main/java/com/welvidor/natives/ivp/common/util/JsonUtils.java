/*
 * Gson and org.json helpers. Every method except fromJsonList catches parse errors, logs them and
 * returns null.
 */
package com.welvidor.natives.ivp.common.util;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.reflect.TypeToken;

public class JsonUtils {
    /**
     * Map direct convert to JSON
     */
    public static String toJson(Map<?, ?> map) {
        String json = null;
        try {
            json = new com.google.gson.GsonBuilder().disableHtmlEscaping().create().toJson(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    
        return json;
    }

    /**
     * JSON direct convert to specify bean
     * 
     * @return a specify bean or value is null return null
     */
    public static <T> T fromJson(String value, Class<T> clazz) {
        Gson gson = new Gson();
        T result = null;
        try {
            // Malformed JSON is logged and gives null; Gson also returns null for null input.
            result = gson.fromJson(value, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * convert JSON to HashMap<String, Object>
     * 
     * @return a HashMap<String, Object>
     */
    public static HashMap<String, Object> jsonToHashMap(String value) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic map type at runtime. Gson reads JSON
        // numbers in such a map as Double.
        Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
        HashMap<String, Object> map = null;
        try {
            map = gson.fromJson(value, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Json转List
     */
    public static <T> List<T> fromJsonList(String json, Type type) {
        // Nothing is caught here, so malformed JSON throws to the caller. type must describe a
        // List, e.g. one built with TypeToken or ParameterizedTypeImpl.
        return new Gson().fromJson(json, type);
    }
    
    
    /**
     * 根据json返回其中的值
     */
    public static String getJsonValue(String json, String key) {
        String result = null;
        // Null or empty json returns null.
        if (!TextUtils.isEmpty(json)) {
            // A quick text check: a key that appears nowhere gives "" without parsing. Passing the
            // check only means the text occurs somewhere. For {"a":"b"} with key "b", getString
            // throws, and null is returned.
            if (!json.contains(key)) {
                result = "";
            } else {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(json);
                    result = jsonObject.getString(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
    
}
