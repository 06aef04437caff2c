/*
 * Handles uncaught exceptions for the application. BaseApplication is notified first; in debug
 * mode the handler also logs the stack trace, writes version, device fields and trace to a
 * timestamped log file, and shows a toast. The constructor stores the handler that was the default
 * at that time, and uncaughtException passes the exception to it only when handleException reports
 * it unhandled; otherwise the app exits. handleException builds its report from getAppVersion,
 * getDeviceInfo and getStackTraceString and stores it through saveLogToFile.
 */
package com.garmetro.mylibrary.exception;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.garmetro.mylibrary.BaseApplication;
import com.garmetro.mylibrary.R;
import com.garmetro.mylibrary.file.BitmapSaver;
import com.garmetro.mylibrary.config.AppConstants;
import com.garmetro.mylibrary.log.AppLogger;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 全局异常捕获工具类
 * 实现 UncaughtExceptionHandler 接口，捕获未处理的异常
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private BaseApplication application;

    /**
     * 构造函数
     * 
     * @param application Application 实例
     */
    public CrashHandler(BaseApplication application) {
        // This captures the handler current at construction time, so this object must be created
        // before it is installed as the default handler, or it would capture itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        context = application.getApplicationContext();
        this.application = application;
    }
    
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The application is told of the error first, whether or not debug mode is on.
        BaseApplication.getInstance().onUncaughtError(ex);
        // handleException returns false only for a null throwable, so the stored handler runs only
        // then and only if one existed; every other case calls exitApp.
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            application.exitApp();
        }
    }

    /**
     * 处理异常
     * 
     * @param ex 异常对象
     * @return true 表示异常已处理，false 表示异常未处理
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        // Outside debug mode nothing is logged, saved or shown, yet the exception still counts as
        // handled.
        if (AppConstants.debugMode) {
            String ver = getAppVersion();
            String phone = getDeviceInfo();
            String info = getStackTraceString(ex);
            AppLogger.logDebug(info);
            String log = context.getString(R.string.version_info, ver) + "\n" + 
                        context.getString(R.string.mobile_info, phone) + "\n" + 
                        context.getString(R.string.error_info, info);
            saveLogToFile(log);
            // Toast needs a thread with a Looper, so a new thread prepares one and then loops;
            // loop blocks, keeping that thread alive while the toast shows.
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    Toast.makeText(context, R.string.system_error,
                            Toast.LENGTH_SHORT).show();
                    Looper.loop();
                }
            }.start();
        }
        return true;
    }

    /**
     * 获取异常的堆栈信息字符串
     * 
     * @param tr 异常对象
     * @return 堆栈信息字符串
     */
    private String getStackTraceString(Throwable tr) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        // Closing the writer flushes the trace into the StringWriter before it is read.
        tr.printStackTrace(printWriter);
        printWriter.close();
        return result.toString();
    }

    /**
     * 获取设备信息字符串
     * 通过反射获取 Build 类中的所有字段信息
     * 
     * @return 设备信息字符串
     */
    private String getDeviceInfo() {
        StringBuffer sb = new StringBuffer();
        try {
            // Each declared field of Build is read as a static value with field.get(null). The
            // first field that throws, for example because its value is null, stops the loop, and
            // the lines built so far are returned.
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                sb.append(field.getName() + "=" + field.get(null).toString());
                sb.append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 获取应用版本号
     * 
     * @return 应用版本号字符串，获取失败返回未知版本的提示文字
     */
    private String getAppVersion() {
        try {
            PackageInfo packageInfo = application.getApplicationContext().getPackageManager().getPackageInfo(
                    application.getApplicationContext().getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure yields the unknown-version string resource instead of throwing from the
            // crash path.
            return application.getApplicationContext().getString(R.string.unknow_version);
        }
    }
    
    /**
     * 将错误日志保存到文件
     * 将错误信息保存到外部存储的日志文件中
     * 
     * @param log 要保存的日志内容
     * @return 保存的文件名，失败返回null
     */
    private String saveLogToFile(String log) {
        // The name has second precision and no year, as in log-MM-dd-HH-mm-ss.log. A second crash
        // in the same second reuses the file, which FileOutputStream truncates, so only the last
        // log survives.
        DateFormat format = new SimpleDateFormat("MM-dd-HH-mm-ss");
        try {
            String fileName = "log-" + format.format(new Date()) + ".log";
            // Without mounted external storage nothing is written, yet the file name is still
            // returned.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                if(!BitmapSaver.fileExists(AppConstants.logPath, fileName)) {
                    BitmapSaver.createFile(AppConstants.logPath, fileName);
                }
                // No separator is added, so the file lands at AppConstants.logPath + fileName
                // exactly.
                FileOutputStream fos = new FileOutputStream(AppConstants.logPath + fileName);
                fos.write(log.getBytes());
                fos.close();
            }
            return fileName;
        } catch (Exception e) {
            Log.e("CatchException", Log.getStackTraceString(e));
            return null;
        }
    }

}
