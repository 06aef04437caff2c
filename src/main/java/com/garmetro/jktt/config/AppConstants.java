/*
 * Shared names for the app's storage subdirectories, plus two global config objects. The config
 * fields are mutable statics that stay null until something assigns them.
 */
package com.garmetro.jktt.config;

import com.garmetro.jktt.http.bean.AppConfigBean;
import com.garmetro.jktt.http.bean.AppControlBeanNew;

public class AppConstants {
    public static final String TEMP_DIR = "temp";
    public static String DOWNLOAD_FILE_DIR = "files";
    public static String CACHE_DIR = "cache";
    public static String DB_DIR = "db";  //数据库目录
    public static String DOWNLOAD_IMAGE_DIR = "images";

    public static AppConfigBean appConfig;
    public static AppControlBeanNew appControl;


}
