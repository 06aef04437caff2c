/*
 * Holds process-wide settings as public static fields: storage paths, package and version strings,
 * launch counters, screen metrics, database file names and version, the log tag, and switches for
 * debug mode, crash-to-file and the click interval. Other code reads and assigns them directly;
 * for instance, the crash handler reads IS_DEBUG, CRASH_2_FILE and LOG_PATH.
 */
package com.garmetro.mylibrary.common;

/**
 * Has no instance members or accessors. DATABASE_VERSION is the only field without an initializer,
 * so it reads 0 until something assigns it.
 */
public class BaseVariable {
    /**
     * 数据缓存路径
     */
    public static String FILE_PATH = "";

    /**
     * 图片加载缓存路径
     */
    public static String IMAGE_PATH = "";

    /**
     * 缓存路径
     */
    public static String CACHE_PATH = "";

    /**
     * 日志存储路径
     */
    public static String LOG_PATH = "";

    /**
     * 应用程序包名
     */
    public static String PACKAGE_NAME = "";

    /**
     * app版本名称
     */
    public static String APP_VERSION_NAME = "0.0.0";

    /**
     * app版本号
     */
    public static String APP_VERSION_CODE = "0";

    /**
     * 程序安装后的使用次数
     */
    public static int OPEN_TIME = 0;

    /**
     * 是否第一次启动应用程序
     */
    public static boolean IS_FIRST_OPEN = true;

    /**
     * 屏幕宽度
     */
    public static int WIDTH = 0;

    /**
     * 屏幕高度
     */
    public static int HEIGHT = 0;

    /**
     * 屏幕密度
     */
    public static float DENSITY = 1.0f;


    /**
     * 默认数据库名称
     */
    public static String DATABASE_NAME_BASE = "ybjk_base.sqlite";

    /**
     * 用户数据库名称
     */
    public static String DATABASE_NAME_USER = "ybjk_user.sqlite";

    /**
     * VIP数据库名称
     */
    public static String DATABASE_NAME_VIP = "ybjk_vip.sqlite";

    /**
     * 数据库版本号
     */
    public static int DATABASE_VERSION;

    /**
     * 日志全局输出TAG
     */
    public static String DEFAULT_LOG_TAG = "TAG_YBJK";

    /**
     * 是否重新加载应用
     */
    public static boolean IS_RELOAD_APP = false;

    /**
     * 是否启动异常的文件收集
     */
    public static boolean CRASH_2_FILE = false;

    /**
     * debug模式
     */
    public static boolean IS_DEBUG = true;

    /**
     * 点击间隔时长，用来处理点击频率过快的问题
     */
    public static long CLICK_INTERVAL = 1000;


}
