/*
 * Serves as the uncaught-exception handler for a BaseApplication. A crash first goes to the
 * application's onUncaughtError. In debug mode, a report of the app version, the static fields of
 * Build and the stack trace is then logged, optionally written to a timestamped file under
 * BaseVariable.LOG_PATH, and announced by a toast from a new looper thread. Every non-null
 * throwable ends in application.exitApp().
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
import com.garmetro.mylibrary.common.BaseVariable;
import com.garmetro.mylibrary.file.BitmapSaver;
import com.garmetro.mylibrary.log.AppLogger;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 应用程序异常捕捉处理类
 */
public class UnCatchException implements Thread.UncaughtExceptionHandler {
    private Context mContext;
    private BaseApplication application;
    // 异常TAG
    public static final String TAG = "CatchException";
    // 系统默认的异常处理(默认情况下，系统会终止当前的异常程序)

    private Thread.UncaughtExceptionHandler mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * The mDefaultHandler initializer runs before this body, so it keeps whichever handler was the
     * default when this object was created.
     */
    public UnCatchException(BaseApplication application) {
        mContext = application.getApplicationContext();
        this.application = application;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Runs before any reporting and goes through BaseApplication.getInstance() rather than the
        // stored field; if it throws, reporting and exitApp() are both skipped.
        BaseApplication.getInstance().onUncaughtError(ex);
        // handleException returns false only for a null throwable, so the system handler sees only
        // null; every real exception ends in application.exitApp(). If there is no previous handler,
        // a null throwable also exits.
        if (!handleException(ex) && mDefaultHandler != null) {
            // 如果用户没有处理则让系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // 退出程序
            application.exitApp();
        }
    }

    /**
     * 自定义异常处理:收集异常信息
     */
    private boolean handleException(Throwable ex) {
        if (ex == null)
            return false;
        // With IS_DEBUG off, nothing is logged, saved or shown, yet true is still returned, so the
        // app exits with no report.
        if (BaseVariable.IS_DEBUG) {
            // 收集设备参数信息
            String versionInfo = getVersionInfo();
            String mobileInfo = getMobileInfo();
            String errorInfo = getErrorInfo(ex);
            AppLogger.logInfo(errorInfo);
            // 存储到文件中
            if (BaseVariable.CRASH_2_FILE) {
                // The returned file name is ignored; a failed write is only logged inside
                // saveCrashInfo2File.
                saveCrashInfo2File(mContext.getString(R.string.version_info, versionInfo) + "\n"
                        + mContext.getString(R.string.mobile_info, mobileInfo) + "\n"
                        + mContext.getString(R.string.error_info, errorInfo));
            }
            // 使用Toast提示系统异常
            new Thread() {
                @Override
                public void run() {
                    // A toast needs a thread with a prepared Looper, and the crashing thread is
                    // busy in this handler, so a new thread prepares its own; loop() keeps that
                    // thread running to process the toast.
                    Looper.prepare();
                    Toast.makeText(mContext, R.string.system_error, Toast.LENGTH_SHORT).show();
                    Looper.loop();
                }
            }.start();
        }
        return true;
    }

    /**
     * 获取错误信息
     */
    private String getErrorInfo(Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);
        pw.close();
        return writer.toString();
    }

    /**
     * 获取手机参数信息
     */
    private String getMobileInfo() {
        StringBuffer sb = new StringBuffer();
        try {
            // getDeclaredFields includes non-public fields, hence setAccessible; each field adds a
            // NAME=value line. A null value makes toString throw, the catch ends the loop, and
            // only the lines gathered so far are returned.
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                String name = field.getName();
                sb.append(name + "=" + field.get(null).toString());
                sb.append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 获取APP版本信息
     */
    private String getVersionInfo() {
        try {
            PackageInfo pi = application.getApplicationContext().getPackageManager().getPackageInfo(
                    application.getApplicationContext().getPackageName(), 0);
            return pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // Any lookup failure yields the unknow_version string in place of a version name.
            return application.getApplicationContext().getString(R.string.unknow_version);
        }
    }

    /**
     * 保存错误信息到文件中
     *
     * @return 返回文件名称
     */
    private String saveCrashInfo2File(String ex) {
        // Names carry no year or milliseconds: a crash on 3 March at 14:05:09 gives
        // log-03-03-14-05-09.log, and a second crash in that same second overwrites it, because
        // the stream truncates.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("MM-dd-HH-mm-ss");
        try {
            String time = sDateFormat.format(new Date());
            String fileName = "log-" + time + ".log";
            // If external storage is not mounted, nothing is written but the name is still
            // returned; LOG_PATH is joined with no separator, so it must end with one.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                if (!BitmapSaver.fileExists(BaseVariable.LOG_PATH, fileName)) {
                    BitmapSaver.createFile(BaseVariable.LOG_PATH, fileName);
                }
                FileOutputStream fos = new FileOutputStream(BaseVariable.LOG_PATH + fileName);
                fos.write(ex.getBytes());
                fos.close();
            }
            return fileName;
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return null;
    }
}
