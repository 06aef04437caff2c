/*
 * Small helpers: reading the device's ANDROID_ID, parsing JSON with Gson into a type given by a
 * TypeToken, and compressing a Bitmap to JPEG bytes. Each turns missing or failed input into "" or
 * null instead of throwing.
 */
package com.garmetro.jktt.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;

import com.garmetro.mylibrary.log.AppLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;

/**
 * 通用工具类
 */
public class CommonUtil {

    /**
     * 设备标识（ANDROID_ID）
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings may return null, so callers always get a non-null string.
        return id == null ? "" : id;
    }

    /**
     * 解析 JSON 数组，失败返回 null
     */
    public static <T> T fromJsonList(String json, TypeToken<T> type) {
        try {
            // The TypeToken keeps the full generic type; for example, new
            // TypeToken<List<String>>(){} yields List<String> rather than a raw list.
            return new Gson().fromJson(json, type.getType());
        } catch (Exception e) {
            AppLogger.logError(e);
            return null;
        }
    }

    /**
     * 图片转 JPEG 字节，bitmap 为 null 时返回 null
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean needRecycle) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        // Recycling happens only after compress has written every byte, and afterwards the bitmap
        // can't be used.
        if (needRecycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
