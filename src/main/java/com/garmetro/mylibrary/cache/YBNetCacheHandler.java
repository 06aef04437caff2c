/*
 * Caches network responses as text files under BaseVariable.CACHE_PATH. Every fetchData overload
 * funnels into the eight-argument version. That version finds the file through
 * getCacheHandlerFile, named from cacheDir or from getCacheHandlerKey's MD5 of url plus
 * parameters, and then, depending on the YBNetCacheOperation, returns the File, its modification
 * time, its raw text, or decides whether to make a request. A request is made only with network,
 * when the file is stale or the operation asks to ignore local data. A JsonObject result goes to
 * the callback first and is then written on a new thread. removeLocalDataWithUrl and
 * removeLocalDataWithKey delete one entry, while removeFiles deletes old files in a directory by
 * age.
 */
package com.garmetro.mylibrary.cache;

import com.google.gson.JsonObject;
import com.garmetro.mylibrary.common.BaseVariable;
import com.garmetro.mylibrary.file.FileHelper;
import com.garmetro.mylibrary.http.BaseHttpMgr;
import com.garmetro.mylibrary.http.IHttpResponse;
import com.garmetro.mylibrary.log.RLog;
import com.garmetro.mylibrary.utils.AppToolUtils;
import com.garmetro.mylibrary.utils.SecretUtils;
import com.garmetro.mylibrary.utils.StringUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @description: 网络请求的缓存文件处理类
 */
public class YBNetCacheHandler {

    /**
     * Expiries are milliseconds, compared with System.currentTimeMillis minus File.lastModified;
     * the default is 300000.
     */
    public static final long YB_NET_CACHE_DEFAULT_TIME = 5 * 60 * 1000;        // 默认过期时间5分钟

    public static final long YB_NET_CACHE_QUARTER_HOUR = 15 * 60 * 1000;       // 15分钟过期
    public static final long YB_NET_CACHE_HALF_HOUR = 30 * 60 * 1000;          // 半个小时过期
    public static final long YB_NET_CACHE_ONE_HOUR = 60 * 60 * 1000;           // 1个小时过期
    public static final long YB_NET_CACHE_ONE_DAY = 24 * 60 * 60 * 1000;       // 1天过期
    public static final long YB_NET_CACHE_HALF_DAY = 12 * 60 * 60 * 1000;      // 半天过期
    public static final long YB_NET_CACHE_ONE_WEEK = 7 * 24 * 60 * 60 * 1000;  // 一周
    public static final long YB_NET_CACHE_ONE_MINUTE = 60 * 1000;              // 一分钟


    /**
     * 读取本地缓存数据
     *
     * @param cacheDir      本地文件存储的子路径（作为缓存的key）
     * @param cacheComplete 获取本地数据后的回调，参数为String
     */
    public static void fetchData(String cacheDir, YBNetCacheComplete cacheComplete) {
        // The key comes from cacheDir alone, and the read-local operation never touches the
        // network.
        fetchData(cacheDir, YBNetCacheMethod.YBNetCacheMethodGet, "", null, false, YB_NET_CACHE_DEFAULT_TIME, YBNetCacheOperation.YBNetCacheReadLocalData, cacheComplete);
    }

    /**
     * 读取本地缓存数据
     *
     * @param url           地址（如果为网络图片地址，则用户请保证url的结构，保证url不同的时候，请使同的图片名）
     * @param paramsMap     请求参数
     * @param cacheComplete 获取本地数据后的回调
     */
    public static void fetchData(String url, LinkedHashMap<String, String> paramsMap, YBNetCacheComplete cacheComplete) {
        // A null parameter map yields the same key as an empty one, because getCacheHandlerKey
        // appends nothing in both cases.
        fetchData(null, YBNetCacheMethod.YBNetCacheMethodGet, url, paramsMap, false, YB_NET_CACHE_DEFAULT_TIME, YBNetCacheOperation.YBNetCacheReadLocalData, cacheComplete);
    }

    /**
     * 获取数据
     * YBNetCacheOperation为YBNetCacheFetchData时，会去请求网络
     *
     * @param method        post、get方式
     * @param url           地址（如果为网络图片地址，则用户请保证url的结构，保证url不同的时候，请使同的图片名）
     * @param cacheComplete 获取本地数据后的回调
     */
    public static void fetchData(YBNetCacheMethod method, String url, YBNetCacheComplete cacheComplete) {
        // Uses the default expiry with the fetch operation, so a request happens only when the
        // cached file is older than 5 minutes or missing.
        fetchData(null, method, url, new LinkedHashMap<String, String>(), false, YB_NET_CACHE_DEFAULT_TIME, YBNetCacheOperation.YBNetCacheFetchData, cacheComplete);
    }

    /**
     * 获取数据
     * YBNetCacheOperation为YBNetCacheFetchData时，会去请求网络
     *
     * @param url                 地址（如果为网络图片地址，则用户请保证url的结构，保证url不同的时候，请使同的图片名）
     * @param yBNetCacheOperation 操作类型
     * @param cacheComplete       获取本地数据后的回调
     *                            YBNetCacheOperation为YBNetCacheFetchData时，@param 为对象（JsonObject）或本地缓存的String,
     *                            YBNetCacheFilePath时为File，YBNetCacheFileModTime时为修改时间，YBNetCacheReadLocalData时为String
     */
    public static void fetchData(String url, YBNetCacheOperation yBNetCacheOperation, YBNetCacheComplete cacheComplete) {
        // The caller picks the operation, so this overload can return a File, a Long time, a
        // String or a JsonObject through the same callback.
        fetchData(null, YBNetCacheMethod.YBNetCacheMethodGet, url, null, false, YB_NET_CACHE_DEFAULT_TIME, yBNetCacheOperation, cacheComplete);
    }

    /**
     * 获取数据
     * YBNetCacheOperation为YBNetCacheFetchData时，会去请求网络
     *
     * @param url               地址（如果为网络图片地址，则用户请保证url的结构，保证url不同的时候，请使同的图片名）
     * @param expiredMillisTime 过期时间
     * @param cacheComplete     获取本地数据后的回调
     */
    public static void fetchData(String url, long expiredMillisTime, YBNetCacheComplete cacheComplete) {
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        fetchData(null, YBNetCacheMethod.YBNetCacheMethodGet, url, paramsMap, false, expiredMillisTime, YBNetCacheOperation.YBNetCacheFetchData, cacheComplete);
    }

    /**
     * 获取数据
     * YBNetCacheOperation为YBNetCacheFetchData时，会去请求网络
     *
     * @param cacheDir          本地文件想要存储的子路径(注意：当url为图片url的时候可以忽略文件扩展名)
     * @param url               地址（如果为网络图片地址，则用户请保证url的结构，保证url不同的时候，请使同的图片名）
     * @param expiredMillisTime 过期时间
     * @param cacheComplete     获取本地数据后的回调
     */
    public static void fetchData(String cacheDir, String url, long expiredMillisTime, YBNetCacheComplete cacheComplete) {
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        fetchData(cacheDir, YBNetCacheMethod.YBNetCacheMethodGet, url, paramsMap, false, expiredMillisTime, YBNetCacheOperation.YBNetCacheFetchData, cacheComplete);
    }

    /**
     * 获取数据
     * YBNetCacheOperation为YBNetCacheFetchData时，会去请求网络
     *
     * @param method            post、get方式
     * @param url               地址（如果为网络图片地址，则用户请保证url的结构，保证url不同的时候，请使同的图片名）
     * @param paramsMap         请求参数
     * @param expiredMillisTime 过期时间
     * @param cacheComplete     获取本地数据后的回调
     */
    public static void fetchData(YBNetCacheMethod method, String url, LinkedHashMap<String, String> paramsMap, long expiredMillisTime, YBNetCacheComplete cacheComplete) {
        fetchData(null, method, url, paramsMap, false, expiredMillisTime, YBNetCacheOperation.YBNetCacheFetchData, cacheComplete);
    }

    /**
     * 获取数据
     * YBNetCacheOperation为YBNetCacheFetchData时，会去请求网络
     *
     * @param method        post、get方式
     * @param url           地址（如果为网络图片地址，则用户请保证url的结构，保证url不同的时候，请使同的图片名）
     * @param paramsMap     请求参数
     * @param cacheOperation    操作类型
     * @param cacheComplete 获取本地数据后的回调
     *                      YBNetCacheOperation为YBNetCacheFetchData时，@param 为对象（JsonObject）或本地缓存的String,
     *                      YBNetCacheFilePath时为File，YBNetCacheFileModTime时为修改时间，YBNetCacheReadLocalData时为String
     */
    public static void fetchData(YBNetCacheMethod method, String url, LinkedHashMap<String, String> paramsMap, YBNetCacheOperation cacheOperation, YBNetCacheComplete cacheComplete) {
        fetchData(null, method, url, paramsMap, false, YB_NET_CACHE_DEFAULT_TIME, cacheOperation, cacheComplete);
    }

    /**
     * 获取数据
     * YBNetCacheOperation为YBNetCacheFetchData时，会去请求网络
     *
     * @param cacheDir          本地文件想要存储的子路径
     * @param url               地址（如果为网络图片地址，则用户请保证url的结构，保证url不同的时候，请使同的图片名）
     * @param method            post、get方式
     * @param paramsMap         请求参数
     * @param ignoreCaChe       传给网络请求的缓存标志
     * @param expiredTime       过期时间说明；小于0，使用默认过期时间,默认是5分钟
     *                          大于等于0，按设置过期时间过期
     * @param cacheOperation    操作类型
     * @param cacheComplete     结果回调
     *                          YBNetCacheOperation为YBNetCacheFetchData时，@param 为对象（JsonObject）或本地缓存的String,
     *                          YBNetCacheFilePath时为File，YBNetCacheFileModTime时为修改时间，YBNetCacheReadLocalData时为String
     */
    public static void fetchData(final String cacheDir, YBNetCacheMethod method, String url, LinkedHashMap<String, String> paramsMap, final boolean ignoreCaChe,
                                 final long expiredTime, final YBNetCacheOperation cacheOperation, final YBNetCacheComplete cacheComplete) {
        // When both cacheDir and url are empty, the method returns without calling the callback.
        if (StringUtils.isEmpty(cacheDir) && StringUtils.isEmpty(url)) {
            return;
        }
        // 获取缓存文件路径
        final File file = getCacheHandlerFile(cacheDir, url, paramsMap);
        String requestHandlerData = "";
        // The path query hands back the File or null, without reading its contents.
        if (YBNetCacheOperation.YBNetCacheFilePath == cacheOperation) {
            if (null != cacheComplete) {
                if (file.exists()) {
                    cacheComplete.callBack(file);
                } else {
                    cacheComplete.callBack(null);
                }
            }
            return;
        }
        // A missing file is reported as -1L, so callers receive a Long in both branches.
        if (YBNetCacheOperation.YBNetCacheFileModTime == cacheOperation) {
            if (null != cacheComplete) {
                if (file.exists()) {
                    cacheComplete.callBack(file.lastModified());
                } else {
                    cacheComplete.callBack(-1L);
                }
            }
            return;
        }
        // 获取缓存文件中的内容
        long fileModifyTime = -1;
        // The entire file is read into a String; its modification time is needed only for the
        // staleness check below.
        if (file.exists()) {
            requestHandlerData = FileHelper.getFileContents(file);
            fileModifyTime = file.lastModified();
        }
        // 不对数据处理，返回原数据
        if (YBNetCacheOperation.YBNetCacheReadLocalData == cacheOperation) {
            if (null != cacheComplete) {
                cacheComplete.callBack(requestHandlerData);
            }
            return;
        }
        // 获取文件
        if (StringUtils.isEmpty(requestHandlerData)) fileModifyTime = -1;
        // 判断文件有效期是否过期
        long currentTime = System.currentTimeMillis(); // 系统当前时间
        long cacheExpiredTime = YB_NET_CACHE_DEFAULT_TIME;
        // A negative expiry keeps the 5 minute default.
        if (expiredTime >= 0)
            cacheExpiredTime = expiredTime; // 获取指定缓存文件过期时间
        // 判断是否需要发起网络请求
        if ((Math.abs(currentTime - fileModifyTime) > cacheExpiredTime || YBNetCacheOperation.YBNetCacheIgnoreLocalData == cacheOperation
                || YBNetCacheOperation.YBNetCacheIgnoreLocalDataAndSave == cacheOperation) && AppToolUtils.isNetworkAvailable()) { // 需要请求网络，更新数据
            // A request is made here for one of three reasons. The file may be stale: with the
            // default expiry, a file written 6 minutes ago gives 360000 > 300000. It may be
            // missing or empty, since its time was reset to -1 above. Or the operation is one of
            // the two ignore operations, which request regardless of age. Without network none of
            // this applies, and the else branch returns the cached text.
            IHttpResponse<JsonObject> responseCallback = new IHttpResponse<JsonObject>() {
                @Override
                public void onError(Throwable e) {
                    // On failure, ordinary fetches fall back to the cached text, while the two
                    // ignore operations deliver an empty string.
                    RLog.e(e);
                    String fileContent = "";
                    // 提供本地数据
                    if (YBNetCacheOperation.YBNetCacheIgnoreLocalData != cacheOperation && YBNetCacheOperation.YBNetCacheIgnoreLocalDataAndSave != cacheOperation) {
                        if (file.exists()) {
                            fileContent = FileHelper.getFileContents(file);
                            // Touching the file restarts its age, so calls within the expiry reuse
                            // it without requesting again.
                            file.setLastModified(System.currentTimeMillis());
                        }
                    }
                    if (null != cacheComplete) {
                        cacheComplete.callBack(fileContent);
                    }
                }

                @Override
                public void onNext(final JsonObject json) {
                    // On success the callback receives a JsonObject, while cache paths deliver a
                    // String, so callers must handle both types.
                    if (null != cacheComplete) {
                        cacheComplete.callBack(json);
                    }
                    // Only the plain ignore operation skips saving; the fetch and ignore-and-save
                    // operations both persist the response.
                    if (YBNetCacheOperation.YBNetCacheIgnoreLocalData == cacheOperation) {
                        return;
                    }
                    // 从新存储数据（文件流操作是个耗时的过程，故异步操作）
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FileHelper.saveContent2File(json.toString(), file);
                        }
                    }).start();
                }

                @Override
                public void onCompleted() {
                }
            };
            // 防止为null的时候崩溃
            if (null == paramsMap) paramsMap = new LinkedHashMap<>();
            // Any method other than GET is sent as POST.
            if (YBNetCacheMethod.YBNetCacheMethodGet == method) {
                // ignoreCaChe is only passed to the request layer and plays no part in the local
                // file checks above.
                BaseHttpMgr.cacheNetRequest.loadUrlWithGet(url, paramsMap, ignoreCaChe, responseCallback);
            } else {
                BaseHttpMgr.cacheNetRequest.loadUrlWithPost(url, paramsMap, ignoreCaChe, responseCallback);
            }
        } else { // 可以直接使用之前缓存内容
            // Reached for a fresh file, or with no network, in which case the text may be stale or
            // empty.
            if (null != cacheComplete) {
                cacheComplete.callBack(requestHandlerData);
            }
        }
    }

    /**
     * 移除指定url地址的本地数据
     *
     * @param url
     * @param paramsMap
     * @return
     */
    public static boolean removeLocalDataWithUrl(String url, LinkedHashMap<String, String> paramsMap) {
        // An empty cacheDir makes the file name come from the url and parameter key.
        File file = getCacheHandlerFile("", url, paramsMap);
        try {
            if (null != file && file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            RLog.e(e);
        }
        // The result is true whenever the file is absent afterwards, including when it never
        // existed.
        return !FileHelper.isFileExist(file);
    }

    /**
     * 移除指定key的本地数据
     *
     * @param cacheDir 本地文件想要存储的子路径(注意：当url为图片url的时候可以忽略文件扩展名)
     * @return
     */
    public static boolean removeLocalDataWithKey(String cacheDir) {
        // An empty key returns false without touching the disk.
        if (StringUtils.isEmpty(cacheDir)) return false;
        File file = getCacheHandlerFile(cacheDir, "", null);
        try {
            if (null != file && file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            RLog.e(e);
        }
        return !FileHelper.isFileExist(file);
    }

    /**
     * 获取url+参数 加密后的key
     *
     * @param url
     * @param paramsMap
     * @return
     */
    public static String getCacheHandlerKey(String url, Map<String, String> paramsMap) {
        // An empty url gives an empty key.
        if (StringUtils.isEmpty(url)) {
            return "";
        }
        StringBuilder paramsSb = new StringBuilder();
        if (null != paramsMap) {
            // Parameters are joined in map iteration order. With a LinkedHashMap that is insertion
            // order, so the same pairs inserted in a different order produce a different key. For
            // example, url "u" with a=1 then b=2 builds "a=1&b=2&".
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                paramsSb.append(entry.getKey() + "=" + entry.getValue() + "&");
            }
        }
        // 把请求地址和参数进行MD5加密，作为缓存的文件名
        String md5ImageName = "";
        if (paramsSb.length() > 0) {
            // deleteCharAt drops the trailing "&" and changes paramsSb itself, giving
            // MD5("ua=1&b=2") for the example, with no separator between url and parameters; the
            // fallback below also sees the trimmed text.
            md5ImageName = SecretUtils.MD5(url + paramsSb.deleteCharAt(paramsSb.length() - 1));
        } else {
            md5ImageName = SecretUtils.MD5(url);
        }
        if (StringUtils.isEmpty(md5ImageName)) {
            // Fallback name: url plus parameters with "://" and every dot removed.
            md5ImageName = (url + paramsSb.toString()).replace("://", "").replace(".", "");
        }
        return md5ImageName;
    }

    /**
     * 获取url+参数 加密后的文件地址
     *
     * @param cacheDir  本地文件想要存储的子路径(注意：当url为图片url的时候可以忽略文件扩展名)
     * @param url
     * @param paramsMap
     * @return
     */
    public static File getCacheHandlerFile(String cacheDir, String url, LinkedHashMap<String, String> paramsMap) {
        // The cacheDir form splits into a subdirectory and a file name. For example, "news/list"
        // gives filePathName "news" and fileName "/list", so the file is "/list" under CACHE_PATH
        // + "news". filePathName is appended to CACHE_PATH without any added separator.
        String rootPath = BaseVariable.CACHE_PATH;
        String filePathName = null;
        String fileName;
        if (StringUtils.isEmpty(cacheDir)) { // 使用URL+PAramsMap生产的Key作为文件名称
            fileName = getCacheHandlerKey(url, paramsMap);
        } else {// 使用cacheDir作为子路径、文件名称
            cacheDir = cacheDir.replace("\\", "/");
            cacheDir = StringUtils.removeRepeatStr(cacheDir, "/");
            // A cacheDir that reduces to just "/" falls back to the url key.
            if ("/".equals(cacheDir)) {
                fileName = getCacheHandlerKey(url, paramsMap);
            } else {
                if (cacheDir.endsWith("/")) {
                    cacheDir = cacheDir.substring(0, cacheDir.length() - 1);
                }
                fileName = cacheDir;
                // A cacheDir without a slash is used whole as the file name directly under
                // CACHE_PATH.
                if (cacheDir.contains("/")) {
                    filePathName = cacheDir.substring(0, cacheDir.lastIndexOf("/"));
                    // When the part before the last slash is exactly "http:", no subdirectory is
                    // used and the whole cacheDir becomes the file name.
                    if ("http:".equals(filePathName)) {
                        filePathName = "";
                    } else {
                        fileName = cacheDir.substring(cacheDir.lastIndexOf("/"));
                    }
                }
            }
        }
        if (!StringUtils.isEmpty(filePathName)) {
            rootPath += filePathName;
        }
        return new File(rootPath, fileName);
    }

    /**
     * 删除缓存路径下过期的缓存文件
     *
     * @param cacheDir  本地文件想要存储的子路径(注意：当url为图片url的时候可以忽略文件扩展名)
     * @param expiredMillisTime 过期时间说明；小于0，使用默认过期时间,默认是5分钟
     */
    public static void removeFiles(String cacheDir, long expiredMillisTime) {
        // The directory is created if missing, so the later listFiles call has a folder to read.
        final String fileFullName = BaseVariable.CACHE_PATH + cacheDir;
        if (!FileHelper.isFileExist(fileFullName, "")) {
            FileHelper.createFolder(fileFullName);
        }
        File imagePath = new File(fileFullName);
        File[] files = imagePath.listFiles();
        // listFiles returns null when the path cannot be listed, and then nothing is deleted.
        if (null == files) return;
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            //文件最后修改的时间
            long fileModifyTime = file.lastModified();
            // 系统当前时间
            long currentTime = System.currentTimeMillis();
            // 缓存过期时间
            long cacheExpiredTime = YBNetCacheHandler.YB_NET_CACHE_DEFAULT_TIME;
            // A negative expiry uses the 5 minute default, so removeFiles(dir, -1) deletes entries
            // whose modification time is more than 300000 ms from now.
            if (expiredMillisTime >= 0)
                cacheExpiredTime = expiredMillisTime;
            if (Math.abs(currentTime - fileModifyTime) > cacheExpiredTime)
                FileHelper.deleteFile(file);
        }
    }

}
