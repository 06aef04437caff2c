/*
 * Reads string and int fields from a Gson JsonObject, with fallbacks for missing keys, and
 * converts between JSON text and objects with a new Gson per call. Conversion errors are printed
 * and swallowed, so failures come back as null.
 */
package com.garmetro.mylibrary.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

/**
 * JSON解析工具类
 */
public class JsonUtils {
    
    /**
     * 根据关键字取JSON串中的字符串
     */
    public static String getString(JsonObject obj, String key) {
        if (obj != null && !StringUtils.isEmpty(key) && obj.has(key)) {
            // The "" fallback covers only a null object, an empty key or an absent key; a present
            // key whose value is JSON null or an object makes getAsString throw.
            return obj.get(key).getAsString();
        }
        return "";
    }
    
    /**
     * 根据关键字取JSON串中的整数。默认取不到整数时，返回-1
     */
    public static int getInt(JsonObject obj, String key) {
        if (obj != null && !StringUtils.isEmpty(key) && obj.has(key)) {
            // -1 only means the key is missing: a present value that is not numeric throws from
            // getAsInt, and a stored -1 looks the same as a missing key.
            return obj.get(key).getAsInt();
        }
        return -1;
    }
    
    /**
     * 解析JSON串为对象
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        T obj = null;
        try {
            Gson gson = new GsonBuilder().create();
            // Malformed JSON is caught and yields null; a null or empty json string also gives
            // null.
            obj = gson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }
    
    /**
     * 对象转换成JSON串
     */
    public static String toJson(Object obj) {
        String json = null;
        try {
            Gson gson = new GsonBuilder().create();
            json = gson.toJson(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
