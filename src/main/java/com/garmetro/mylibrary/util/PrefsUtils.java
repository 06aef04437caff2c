package com.garmetro.mylibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类
 * 
 */
public class PrefsUtils {
    
    /** SharedPreferences 文件名 */
    private static String prefsName = "ybjk_APP";
    
    /** SharedPreferences 实例 */
    private static SharedPreferences prefs;
    
    /**
     * 获取 SharedPreferences 实例
     * 
     * @param context 上下文
     * @return SharedPreferences 实例
     */
    public static SharedPreferences getPrefs(Context context) {
        // The first Context's preferences are cached for the process, and later Context arguments
        // are ignored.
        if (prefs == null) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        return prefs;
    }
    
    /**
     * SharedPreferences 写数据
     * 
     * @param context 上下文
     * @param key 键
     * @param value 值
     */
    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putString(key, value);
        // commit writes to disk synchronously on the calling thread.
        edit.commit();
    }
    
    /**
     * 从指定 SP 文件中取数据
     * 
     * @param context 上下文
     * @param key 键
     * @return 值，不存在返回空字符串
     */
    public static String getString(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        // A missing key and a stored "" both read as "". A non-String value under key throws
        // ClassCastException.
        return prefs.getString(key, "");
    }
}
