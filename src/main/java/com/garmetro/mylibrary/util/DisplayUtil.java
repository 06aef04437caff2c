/*
 * Reads the context's display metrics. init stores the screen width and height in AppConstants for
 * later readers, and the other helpers convert sizes or look up the system status bar height.
 */
package com.garmetro.mylibrary.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.garmetro.mylibrary.config.AppConstants;

/**
 * 屏幕尺寸工具类
 */
public class DisplayUtil {

    /**
     * 记录屏幕宽高到 AppConstants
     */
    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        AppConstants.screenWidth = metrics.widthPixels;
        AppConstants.screenHeight = metrics.heightPixels;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float applyDimension(Context context, int unit, float value) {
        return TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform defines no such dimension.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
