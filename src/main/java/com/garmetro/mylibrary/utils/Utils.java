/*
 * Collects separate helpers for an Android app: toast display, dp/px conversion, resource and
 * package lookups, stream closing, a click-interval check, call-site logging, JSON parsing with
 * org.json and Gson, and fixed-length random numbers. The methods are static and independent of
 * each other, except the two showToast overloads, which share one static Toast. The JSON parsers
 * and version lookups catch their own errors and return null, -1 or Unknown instead of throwing.
 */
package com.garmetro.mylibrary.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.garmetro.mylibrary.common.BaseVariable;
import com.garmetro.mylibrary.log.AppLogger;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 通用的工具方法
 */

public class Utils {

    /**
     * Shared by both showToast overloads; it is created on first use and reused afterwards.
     */
    private static Toast toast;

    /**
     * 显示Toast,单次显示，默认短显示
     *
     * @param context bactivity或mActivity都行,传进来this就行了
     * @param content
     */
    public static void showToast(Context context, String content) {
        if (context == null || TextUtils.isEmpty(content)) {
            return;
        }
        // One Toast is kept statically and reused, so a new message replaces the one on screen
        // instead of queuing. It is bound to the application, so it holds no finished screen.
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), content, Toast.LENGTH_SHORT);
        } else {
            toast.setText(content);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * 显示Toast,单次显示，默认短显示
     *
     * @param context bactivity或mActivity都行,传进来this就行了
     * @param id
     */
    public static void showToast(Context context, int id) {
        if (context != null) {
            // A resource id of 0 is skipped; otherwise the same shared Toast as in the String
            // overload is reused.
            if (id == 0) {
                return;
            }
            if (toast == null) {
                toast = Toast.makeText(context.getApplicationContext(), id, Toast.LENGTH_SHORT);
            } else {
                toast.setText(id);
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            toast.show();
        }
    }

    public static int dip2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive results to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28. Negative results are truncated toward zero instead.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * px转dp
     *
     * @param context
     * @param px
     * @return
     */
    public static int px2dip(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds the same way: 28 px at density 2.75 gives 10.18 + 0.5, which the cast turns into
        // 10.
        return (int) (px / scale + 0.5f);
    }

    /**
     * 获取XML文件里string的值
     *
     * @param context
     * @param resId
     * @return
     */
    public static final String getResouceStr(Context context, int resId) {
        // A null context yields an empty string instead of a lookup.
        if (context != null) {
            return context.getResources().getString(resId);
        }
        return "";
    }

    /**
     * 关闭流
     *
     * @param closeable
     */
    public static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // A failing close is logged and swallowed, so callers can use this in cleanup code
                // without a try of their own.
                AppLogger.logInfo(e.getMessage());
            }
        }
    }

    /**
     * 获得应用程序版本名称
     *
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "Unknown";
        }
    }

    /**
     * 获得应用版本号
     *
     * @return
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * 1秒内只能点一次
     *
     * @param lastClickTime
     * @return
     */
    public static boolean clickSpace(long lastClickTime) {
        // Nothing is stored here, so the caller must keep lastClickTime. Returns true once 1000 ms
        // or more lie between now and lastClickTime in either direction; a click 500 ms after
        // lastClickTime gives false.
        return Math.abs((System.currentTimeMillis() - lastClickTime)) < 1000 ? false : true;
    }

    /**
     * 普通的打印
     *
     * @param object
     */
    public static void commonLog(Object object) {
        String methodName = null;
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        // The stack is scanned from its top, so frames of this method and its callees are checked
        // first, and the first frame whose class name starts with BaseVariable.PACKAGE_NAME
        // supplies the method name.
        for (StackTraceElement e : stackTraceElements) {
            if (e != null) {
                // An empty package name ends the method at the first non-null frame, so nothing is
                // logged.
                if (TextUtils.isEmpty(BaseVariable.PACKAGE_NAME)) {
                    AppLogger.logInfo("package name is null");
                    return;
                }
                if (e.getClassName().startsWith(BaseVariable.PACKAGE_NAME)) {
                    methodName = e.getMethodName();
                    break;
                }
            }
        }
        if (!TextUtils.isEmpty(methodName)) {
            if (object != null) {
                // The class logged is that of object, not that of the matched frame.
                AppLogger.logDebug("run " + object.getClass().getName() + " " + methodName + " method.");
            } else {
                AppLogger.logDebug("run " + methodName + "method.");
            }
        }
    }

    /**
     * String解析JSONArray
     *
     * @param body
     * @return
     */
    public static JSONArray string2JsonArray(String body) {
        JSONArray jArray = null;
        // Null or empty text gives an empty array, while malformed text gives null, so callers
        // have to handle both.
        if (!TextUtils.isEmpty(body)) {
            try {
                jArray = new JSONArray(body);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            jArray = new JSONArray();
        }
        return jArray;
    }

    /**
     * String解析JSONObject
     *
     * @param body
     * @return
     */
    public static JSONObject string2JsonObject(String body) {
        JSONObject jsonObject = null;
        // Unlike string2JsonArray, empty text yields null here, just as malformed text does.
        if (!TextUtils.isEmpty(body)) {
            try {
                jsonObject = new JSONObject(body);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * 解析list集合得到泛型实体
     *
     * @param body
     * @param typeToken
     * @return
     */
    public static List<?> fromJson(String body, TypeToken<?> typeToken) {
        List<?> list = null;
        try {
            Gson gson = new GsonBuilder().create();
            // Any exception, including a JSON syntax error, leaves null; a new Gson is built on
            // each call.
            list = gson.fromJson(body, typeToken.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 解析找不到集合的实体
     *
     * @param body
     * @param clazz
     * @return
     */
    public static Object fromJson(String body, Class<?> clazz) {
        Object object = null;
        try {
            Gson gson = new GsonBuilder().create();
            object = gson.fromJson(body, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 根据drawable的名称从资源文件中获取到图片的id
     *
     * @param context  上下文
     * @param idString 图片资源文件drawable的名称，如："jgzmhjqaz_"+ js.toString()
     * @return
     */
    public static int getImageResourceId(Context context, String idString) {
        // Looks up a drawable by name in this app's package; Android returns 0 when no such
        // drawable exists.
        return context.getResources().getIdentifier(idString, "drawable", context.getPackageName());
    }

    /**
     * 获取定长的随机数
     *
     * @param length
     * @return
     */
    public static int getFixedBitRandomNum(int length) {
        Random rm = new Random();
        if (length <= 0) {
            // A length of 0 or below imposes no digit count, so the int may also be negative.
            return rm.nextInt();
        } else {
            // For length n the result lies between 10^(n-1) and 10^n - 1. Example: length 3 gives
            // 100 + nextInt(900), so 100 to 999, and length 1 gives 1 to 9, never 0.
            double pross = Math.pow(10, length - 1);
            int numLess;
            int numMore;
            try {
                numLess = (int) pross;
                // The int cast caps 10^n at Integer.MAX_VALUE. For length 10 the result stays
                // within 1,000,000,000 to 2,147,483,646; from length 11 on both values equal
                // MAX_VALUE, so nextInt(0) throws and the catch returns an unbounded int.
                numMore = rm.nextInt((int) (Math.pow(10, length)) - numLess);
            } catch (Exception e) {
                return rm.nextInt();
            }
            return numLess + numMore;
        }

    }

    /**
     * 将integer类型转换成int
     *
     * @param i
     * @return
     */
    public static int integer2Int(Integer i) {
        // Null maps to 0, so a missing value and a real 0 cannot be told apart.
        if (i == null) {
            return 0;
        }
        return i;
    }

}
