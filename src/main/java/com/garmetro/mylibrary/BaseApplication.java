/*
 * Application base class: on creation it records itself as the process-wide instance, configures
 * Logger with the tag from AppConstants, installs a CrashHandler as the default uncaught-exception
 * handler, and then calls the subclass's initComponents. exitApp undoes this by logging, calling
 * releaseComponents and ending the process.
 */
package com.garmetro.mylibrary;

import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;
import com.garmetro.mylibrary.config.AppConstants;
import com.garmetro.mylibrary.exception.CrashHandler;
import com.garmetro.mylibrary.log.AppLogger;

public abstract class BaseApplication extends MultiDexApplication {

    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("BaseApplication", "onCreate");
        // Assigned before initComponents runs, so subclass setup code can already call
        // getInstance.
        instance = this;
        initLogger();

        initComponents();
    }

    /**
     * 初始化日志信息
     */
    private void initLogger() {
        //初始化Logger
        Logger.init(AppConstants.logTag)
                .methodCount(2)
                .hideThreadInfo()
                .logLevel(LogLevel.FULL)
                .methodOffset(1);

        //初始化CrashHandler
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    public void onUncaughtError(Throwable t) {

    }

    /**
     * 初始化各种组件
     */
    public abstract void initComponents();

    /**
     * 释放组件
     */
    public abstract void releaseComponents();

    /**
     * 退出
     */
    public void exitApp() {
        AppLogger.logInfo("exit");
        // Runs before the process is killed, because nothing after killProcess can be relied on to
        // run.
        releaseComponents();

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    /**
     * 返回自己
     */
    public static BaseApplication getInstance() {
        // Null until onCreate has run.
        return instance;
    }

}
