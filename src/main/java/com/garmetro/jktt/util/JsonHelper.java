package com.garmetro.jktt.util;

import org.json.JSONObject;

/**
 * org.json 取值工具
 */
public class JsonHelper {

    /**
     * 取字符串，json 为 null 或没有该键时返回 ""
     */
    public static String getJsonString(JSONObject json, String key) {
        return json == null ? "" : json.optString(key, "");
    }
}
