/*
 * Serves a request from a file cache or from the network, choosing by strategy, file age and
 * connectivity, and reports through CacheCallback. request first maps module or url plus params to
 * a file with buildCacheFile, which falls back to the md5-based name from buildCacheKey. The two
 * file strategies only inspect that file, and ReadLocalData returns its text. Otherwise a fresh
 * non-empty file, or no network, answers directly. Else RequestHelper.requestSender sends GET or
 * POST, and its Callback2 answers with the JsonObject and saves it on a new thread, or on error
 * answers with the old file text.
 */
package com.garmetro.mylibrary.cache;

import com.google.gson.JsonObject;
import com.garmetro.mylibrary.file.BitmapSaver;
import com.garmetro.mylibrary.config.AppConstants;
import com.garmetro.mylibrary.log.AppLogger;
import com.garmetro.mylibrary.network.Callback2;
import com.garmetro.mylibrary.network.RequestHelper;
import com.garmetro.mylibrary.util.CryptoUtils;
import com.garmetro.mylibrary.util.NetworkUtils;
import com.garmetro.mylibrary.util.StringUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 网络缓存工具类
 * 处理网络请求缓存逻辑
 */
public class NetCache {
    
    /**
     * 发起带缓存的网络请求
     * 
     * @param module 缓存文件路径，可为空
     * @param method 请求方法（GET/POST）
     * @param url 请求URL
     * @param params 请求参数
     * @param header 是否需要header
     * @param maxTime 缓存最大有效时间（毫秒），小于0时为5分钟
     * @param strategy 缓存策略
     * @param callback 结果回调
     */
    public static void request(final String module, final YBNetCacheMethod method, final String url,
                              final LinkedHashMap<String, String> params, final boolean header,
                              final long maxTime, final YBNetCacheOperation strategy,
                              final CacheCallback callback) {
        // With neither module nor url there is nothing to name a file by, so the call returns
        // without ever invoking callback.
        if(StringUtils.isEmpty(module) && StringUtils.isEmpty(url)) {
            return;
        }
        File f = buildCacheFile(module, url, params);
        
        // 处理特殊策略
        if(YBNetCacheOperation.YBNetCacheFilePath == strategy) {
            // The FilePath strategy hands the callback the File if it exists, else null; nothing
            // is read or sent.
            if(callback != null) {
                if(f.exists()) {
                    callback.onResult(f);
                } else {
                    callback.onResult(null);
                }
            }
            return;
        }
        
        if(YBNetCacheOperation.YBNetCacheFileModTime == strategy) {
            // The ModTime strategy passes a Long: the file's modification time, or -1 when the
            // file is missing.
            if(callback != null) {
                if(f.exists()) {
                    callback.onResult(f.lastModified());
                } else {
                    callback.onResult(-1L);
                }
            }
            return;
        }
        
        // 读取本地缓存
        String result = "";
        long lastTime = -1;
        // When the file is missing, result stays "" and lastTime -1; after the next check, a file
        // whose text isEmpty treats as empty is handled the same way.
        if(f.exists()) {
            result = BitmapSaver.readFile(f);
            lastTime = f.lastModified();
        }
        
        if(YBNetCacheOperation.YBNetCacheReadLocalData == strategy) {
            if(callback != null) {
                callback.onResult(result);
            }
            return;
        }
        
        // 判断使用缓存还是请求网络
        lastTime = StringUtils.isEmpty(result) ? -1 : lastTime;
        // A negative maxTime means 5 minutes, 300000 ms; zero is kept, so only a file modified in
        // the current millisecond counts as fresh.
        long time = maxTime < 0 ? (5 * 60 * 1000) : maxTime;
        
        // Read as (fresh and not an Ignore strategy) or offline. Example: with 300000 ms and a
        // file written 120000 ms ago the cache answers; with lastTime -1 the difference is about
        // the current time in ms, far above any window, so the network is used. Offline, the
        // cached text is returned even if it is stale or empty.
        if(Math.abs(System.currentTimeMillis() - lastTime) <= time
                && !(YBNetCacheOperation.YBNetCacheIgnoreLocalData == strategy 
                || YBNetCacheOperation.YBNetCacheIgnoreLocalDataAndSave == strategy) 
                || !NetworkUtils.isNetworkAvailable()) {
            if(callback != null) {
                callback.onResult(result);
            }
        } else {
            Callback2<JsonObject> cb = new Callback2<JsonObject>() {
                @Override
                public void onError(Throwable e) {
                    AppLogger.logError(e);
                    String content = "";
                    // Unless an Ignore strategy is set, a failed request falls back to the old
                    // file text and touches its modification time, so calls within the next window
                    // read it without going to the network.
                    if(!(YBNetCacheOperation.YBNetCacheIgnoreLocalData == strategy 
                            || YBNetCacheOperation.YBNetCacheIgnoreLocalDataAndSave == strategy)) {
                        if(f.exists()) {
                            content = BitmapSaver.readFile(f);
                            f.setLastModified(System.currentTimeMillis());
                        }
                    }
                    if(callback != null) {
                        callback.onResult(content);
                    }
                }
                
                @Override
                public void onCompleted() {
                }
                
                @Override
                public void onNext(final JsonObject json) {
                    // The callback runs before the save thread starts, so a caller reading the
                    // file right away may still see the old content.
                    if(callback != null) {
                        callback.onResult(json);
                    }
                    
                    // IgnoreLocalData skips saving; IgnoreLocalDataAndSave still writes the
                    // response to the file.
                    if(YBNetCacheOperation.YBNetCacheIgnoreLocalData == strategy) {
                        return;
                    }
                    new Thread(new Runnable() {
                        
                        @Override
                        public void run() {
                            BitmapSaver.writeFile(json.toString(), f);
                        }
                    }).start();
                }
            };
            
            // A null params map is replaced with an empty one only for sending; the file name was
            // already built from the null map, which buildCacheKey treats as having no params.
            LinkedHashMap<String, String> requestParams = params;
            if(params == null) {
                requestParams = new LinkedHashMap<>();
            }
            if(YBNetCacheMethod.YBNetCacheMethodGet == method) {
                RequestHelper.requestSender.get(url, requestParams, header, cb);
            } else {
                RequestHelper.requestSender.post(url, requestParams, header, cb);
            }
        }
    }
    
    /**
     * 构建缓存键
     */
    public static String buildCacheKey(String url, Map<String, String> params) {
        String key = "";
        if(!StringUtils.isEmpty(url)) {
            StringBuilder sb = new StringBuilder();
            if(params != null) {
                for(Map.Entry<String, String> entry : params.entrySet()) {
                    sb.append(entry.getKey() + "=" + entry.getValue() + "&");
                }
            }
            if(sb.length() > 0) {
                key = CryptoUtils.md5(url + sb.deleteCharAt(sb.length() - 1));
            } else {
                key = CryptoUtils.md5(url);
            }
            // If md5 gives null, the raw url plus params with "://" and every "." removed becomes
            // the name; sb has already lost its trailing & by then.
            if(StringUtils.isEmpty(key)) {
                key = (url + sb.toString()).replace("://", "").replace(".", "");
            }
        }
        return key;
    }
    
    /**
     * 构建缓存文件
     */
    public static File buildCacheFile(String module, String url, LinkedHashMap<String, String> params) {
        String name;
        String path = null;
        if(StringUtils.isEmpty(module)) {
            name = buildCacheKey(url, params);
        } else {
            // Backslashes become slashes and runs of slashes collapse to one, so "a//b" gives
            // "a/b".
            module = module.replace("\\", "/");
            name = StringUtils.replaceRepeatedChars(module, "/");
            if("/".equals(name)) {
                name = buildCacheKey(url, params);
            } else {
                if(name.endsWith("/")) {
                    name = name.substring(0, name.length() - 1);
                }
                if(name.contains("/")) {
                    path = name.substring(0, name.lastIndexOf("/"));
                    if("http:".equals(path)) {
                        path = "";
                    } else {
                        name = name.substring(name.lastIndexOf("/"));
                    }
                }
            }
        }
        if(StringUtils.isEmpty(path)) {
            path = AppConstants.cachePath;
        } else {
            // No separator is inserted, so path "news" becomes AppConstants.cachePath + "news".
            path = AppConstants.cachePath + path;
        }
        return new File(path, name);
    }
}
