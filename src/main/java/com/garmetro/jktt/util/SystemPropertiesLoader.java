/*
 * Reads the raw system properties resource and copies its values into AppConfig. init loads the
 * resource, passes it to applyProperties and closes the stream in every case; a read failure is
 * only logged and leaves AppConfig untouched. applyProperties sets the database names, chooses
 * external storage paths when write permission is granted and the app cache directory otherwise,
 * and creates three of the four directories. Finally it fills the package and version fields that
 * the request signers and the user-agent interceptor read.
 */
package com.garmetro.jktt.util;

import android.Manifest;
import android.content.Context;
import android.os.Environment;

import com.garmetro.jktt.R;
import com.garmetro.jktt.constant.AppConfig;
import com.garmetro.mylibrary.file.BitmapSaver;
import com.garmetro.mylibrary.log.AppLogger;
import com.garmetro.mylibrary.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 解析 raw/system 配置，
 * 初始化存储路径、数据库名、版本信息等全局常量。
 */
public class SystemPropertiesLoader {

    /**
     * 加载 raw/system 并初始化 AppConfig
     */
    public static void init(Context context) {
        AppLogger.logInfo("initSystemProperties");
        InputStream is = context.getResources().openRawResource(R.raw.system);
        Properties props = new Properties();
        try {
            props.load(is);
            applyProperties(context, props);
        } catch (IOException e) {
            AppLogger.logDebug(e.getMessage());
        } finally {
            Utils.closeStream(is);
        }
    }

    private static void applyProperties(Context context, Properties props) {
        // debugMode is forced off, whatever the properties say.
        AppConfig.debugMode = false;
        // A missing key leaves the name null.
        AppConfig.baseDbName = props.getProperty("dbname1");
        AppConfig.userDbName = props.getProperty("dbname2");

        // 存储路径：有 SD 卡权限用外部存储，否则用内部缓存目录
        try {
            // The property value is appended to the storage root with no separator, e.g. root
            // /storage/x and filepath /app/files give /storage/x/app/files.
            if (PermissionUtil.hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AppConfig.filePath = Environment.getExternalStorageDirectory()
                        + props.getProperty("filepath");
                AppConfig.logPath = Environment.getExternalStorageDirectory()
                        + props.getProperty("logpath");
                AppConfig.cachePath = Environment.getExternalStorageDirectory()
                        + props.getProperty("cachepath");
                AppConfig.imagePath = Environment.getExternalStorageDirectory()
                        + props.getProperty("imagepath");
            } else {
                // All four paths share the cache directory, with a trailing slash added.
                String cacheDir = context.getCacheDir() + "/";
                AppConfig.filePath = cacheDir;
                AppConfig.logPath = cacheDir;
                AppConfig.cachePath = cacheDir;
                AppConfig.imagePath = cacheDir;
            }
        } catch (Exception e) {
            // Any exception from the permission check or the storage lookup falls back to the same
            // cache directory.
            String cacheDir = context.getCacheDir() + "/";
            AppConfig.filePath = cacheDir;
            AppConfig.logPath = cacheDir;
            AppConfig.cachePath = cacheDir;
            AppConfig.imagePath = cacheDir;
            AppLogger.logDebug(e.getMessage());
        }

        // 创建必要的目录
        try {
            // Failures here are only logged, so the package and version fields below are still
            // set.
            BitmapSaver.createDirs(AppConfig.filePath);
            BitmapSaver.createDirs(AppConfig.logPath);
            BitmapSaver.createDirs(AppConfig.cachePath);
        } catch (Exception e) {
            AppLogger.logError(e);
        }

        // 应用元信息
        AppConfig.packageName = context.getPackageName();
        // Stored as a String, e.g. 35 becomes "35", and used in NetCache keys and the user agent.
        AppConfig.versionCode = String.valueOf(Utils.getVersionCode(context));
        AppConfig.versionName = Utils.getVersionName(context);
    }
}
