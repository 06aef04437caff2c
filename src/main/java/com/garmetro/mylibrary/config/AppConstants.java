package com.garmetro.mylibrary.config;

/**
 * Process-wide mutable defaults, held until the app assigns real values.
 */
public class AppConstants {

    public static boolean debugMode = true;
    /**
     * Read by BaseApplication as the Logger tag.
     */
    public static String logTag = "TAG_YBJK";
    public static int dbVersion = 0;

    public static String appVersion = "0.0.0";
    public static String channelId = "0";

    public static String userToken = "";
    public static String userPhone = "";
    public static String userNickname = "";
    public static String userAvatarUrl = "";

    public static int pageSize = 0;
    public static float textScale = 1.0f;

    public static boolean hasUpdate = false;

    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static boolean isFirstLaunch = true;

    public static boolean syncEnabled = false;
    /**
     * 1000 ms is one second.
     */
    public static long pollIntervalMs = 1000L;

    public static String cityCode = "";

    public static String baseDbName = "ybjk_base.sqlite";
    public static String userDbName = "ybjk_user.sqlite";
    public static String vipDbName = "ybjk_vip.sqlite";

}
