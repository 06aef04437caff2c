/*
 * Forwards debug, info and error messages to the Logger library, dropping every call while the
 * static enabled flag is false.
 */
package com.garmetro.mylibrary.log;

import com.orhanobut.logger.Logger;

/**
 * 日志工具类
 * 封装 Logger 库的调用
 */
public class AppLogger {
    
    public static boolean enabled = true;
    
    /**
     * 记录日志
     */
    public static final void logDebug(String message) {
        if (enabled) {
            Logger.d(message);
        }
    }
    
    /**
     * 记录错误日志
     */
    public static final void logError(Throwable e) {
        if (enabled) {
            // Only the throwable's message is logged, at debug level, with no stack trace.
            Logger.d(e.getMessage());
        }
    }
    
    /**
     * 记录日志（无格式参数）
     */
    public static final void logInfo(String message) {
        if (enabled) {
            Logger.i(message);
        }
    }
}
