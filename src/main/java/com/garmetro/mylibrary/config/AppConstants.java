/*
 * Holds mutable static settings shared through the library; BaseApplication reads logTag for
 * Logger, and the other fields keep these defaults until other code assigns them.
 */
package com.garmetro.mylibrary.config;

public class AppConstants {

    public static boolean debugMode = true;
    public static String logTag = "TAG_YBJK";
    public static int dbVersion = 0;

    public static String versionName = "0.0.0";
    /**
     * Held as a String, unlike dbVersion.
     */
    public static String versionCode = "0";

    public static String filePath = "";
    public static String logPath = "";
    public static String cachePath = "";
    public static String packageName = "";

    public static int pageSize = 0;
    public static float textScale = 1.0f;

    public static boolean hasUpdate = false;

    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static boolean isFirstLaunch = true;

    public static boolean syncEnabled = false;
    /**
     * Counted in milliseconds; the default is one second.
     */
    public static long pollIntervalMs = 1000L;

    public static String imagePath = "";

    /**
     * These are database file names.
     */
    public static String baseDbName = "ybjk_base.sqlite";
    public static String userDbName = "ybjk_user.sqlite";
    public static String vipDbName = "ybjk_vip.sqlite";

}
