/*
 * Answers network questions through the application's ConnectivityManager and package questions
 * through a context's PackageManager; the network methods need BaseApplication's instance to
 * exist.
 */
package com.garmetro.mylibrary.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garmetro.mylibrary.BaseApplication;

/**
 * 网络与应用信息工具类
 */
public class NetworkUtils {

    /**
     * 当前是否有可用网络
     */
    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /**
     * 当前网络类型：wifi、mobile，无网络时为 ""
     */
    public static String getWlan() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return "";
        }
        // Any connected type other than Wi-Fi, such as Ethernet, also reports "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Returns a blank PackageInfo whose fields hold their defaults, so callers get a
            // non-null object when the context's own package is not found.
            return new PackageInfo();
        }
    }

    /**
     * 是否安装了某个应用
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when the service is absent or no network is active; both public callers
        // treat that as offline.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
