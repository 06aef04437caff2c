/*
 * Serves images by url through an on-disk cache under BaseVariable.IMAGE_PATH, with each file
 * named by the MD5 of its url. fetchImageWithUrl compares the cached file's age with an expiry.
 * When the file is stale and the network is up, it downloads the image, hands a Bitmap to the
 * callback at once in bitmap mode, and then writes the bytes through saveImageCache, which reports
 * the saved path in file-path mode. Fresh files, failed downloads and unusable storage go through
 * asyncGetBitmap, which decodes inside an Observable and delivers either the Bitmap or a path. The
 * fetchLocalImageWithUrl pair reads only the cached file, one with a callback and one returning
 * the result directly.
 */
package com.garmetro.mylibrary.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garmetro.mylibrary.BaseApplication;
import com.garmetro.mylibrary.common.BaseVariable;
import com.garmetro.mylibrary.file.FileHelper;
import com.garmetro.mylibrary.http.BaseHttpMgr;
import com.garmetro.mylibrary.http.IHttpResponse;
import com.garmetro.mylibrary.image.ImageUtils;
import com.garmetro.mylibrary.log.RLog;
import com.garmetro.mylibrary.utils.AppToolUtils;
import com.garmetro.mylibrary.utils.AsyncUtils;
import com.garmetro.mylibrary.utils.SecretUtils;
import com.garmetro.mylibrary.utils.StringUtils;
import com.garmetro.mylibrary.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

/**
 * @description: 图片缓存类
 */
public class YBImageCacheHandler {

    /**
     * Every expiry is in milliseconds, because it is compared with the difference between
     * System.currentTimeMillis and File.lastModified; 5 * 60 * 1000 is 300000.
     */
    public static final long YB_NET_CACHE_DEFAULT_TIME = 5 * 60 * 1000;        // 默认过期时间5分钟

    public static final long YB_NET_CACHE_QUARTER_HOUR = 15 * 60 * 1000;       // 15分钟过期
    public static final long YB_NET_CACHE_HALF_HOUR = 30 * 60 * 1000;          // 半个小时过期
    public static final long YB_NET_CACHE_ONE_HOUR = 60 * 60 * 1000;           // 1个小时过期
    public static final long YB_NET_CACHE_ONE_DAY = 24 * 60 * 60 * 1000;       // 1天过期
    public static final long YB_NET_CACHE_HALF_DAY = 12 * 60 * 60 * 1000;      // 半天过期
    /**
     * 7 * 24 * 60 * 60 * 1000 is 604800000, which still fits in int, so this int arithmetic does
     * not overflow before widening to long.
     */
    public static final long YB_NET_CACHE_ONE_WEEK = 7 * 24 * 60 * 60 * 1000;  // 一周
    public static final long YB_NET_CACHE_ONE_MINUTE = 60 * 1000;              // 一分钟

    /**
     * @param imageUrl
     * @param expiredTime 过期时间说明；小于0，使用默认过期时间(5分钟);大于等于0，按设置过期时间过期
     * @param imageCache
     */
    public static void fetchImageWithUrl(String imageUrl, long expiredTime, final YBImageCacheComplete imageCache) {
        // Defaults to file-path delivery, so the callback receives a path String instead of a
        // Bitmap.
        fetchImageWithUrl(imageUrl, expiredTime, YBImageCallBackType.FilePathType, imageCache);
    }


    /**
     * @param imageUrl
     * @param expiredTime  过期时间说明；小于0，使用默认过期时间(5分钟);大于等于0，按设置过期时间过期
     * @param imageCache
     * @param callBackType 回调数据类型，Bitmap或者文件地址
     */
    public static void fetchImageWithUrl(String imageUrl, final long expiredTime, final YBImageCallBackType callBackType, final YBImageCacheComplete imageCache) {
        // An empty url returns without calling the callback at all, so callers waiting on it get
        // nothing.
        if (StringUtils.isEmpty(imageUrl)) {
            return;
        }
        // 把图片下载地址进行MD5加密，并获取缓存的存储路径
        String md5ImageName = SecretUtils.MD5(imageUrl);
        if (StringUtils.isEmpty(md5ImageName)) {
            md5ImageName = imageUrl.replace("://", "").replace(".", "");
        }
        // 此处判断sd卡中是否有此图片的缓存。如果有则直接去取此图片的改动时间判断图片是否过期。
        // 如果过期，则重新下载最新图片。如果没有则需要去下载此图片缓存。
        if (AppToolUtils.isCanUseSD()) {
            final File file = new File(BaseVariable.IMAGE_PATH, md5ImageName);
            // -1 stands for no file; the age check then compares now minus -1 with the expiry, so
            // a missing file counts as stale for every listed expiry constant.
            long fileModifyTime = -1;
            if (file.exists())
                fileModifyTime = file.lastModified(); // 文件更新时间
            // 参数判断是否需要重新下载图片
            long cacheExpiredTime = YB_NET_CACHE_DEFAULT_TIME;
            // A negative expiry selects the 5 minute default. With 0, any file whose modification
            // time differs from now at all is refetched.
            if (expiredTime >= 0) {
                cacheExpiredTime = expiredTime;
            }
            // With no network the else branch serves the cached file even when it is stale.
            // Math.abs also makes a file dated in the future count as stale once the gap exceeds
            // the expiry.
            if (Math.abs(System.currentTimeMillis() - fileModifyTime) > cacheExpiredTime && AppToolUtils.isNetworkAvailable()) {// 图片更新时间大于cacheExpiredTime，需要重新下载
                BaseHttpMgr.cacheNetRequest.downloadFile(imageUrl, new IHttpResponse<ResponseBody>() {
                    @Override
                    public void onError(Throwable e) {
                        // A failed download falls back to the old file. Touching its modification
                        // time makes later calls within the expiry use it without retrying the
                        // download.
                        RLog.e(e);
                        if (null != imageCache) {
                            // 图片操作回调
                            if (file.exists()) {
                                asyncGetBitmap(file, callBackType, imageCache);
                                file.setLastModified(System.currentTimeMillis());
                            } else {
                                imageCache.callBack(null);
                            }
                        }
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        byte[] imageByte = null;
                        try {
                            // The whole body is read into memory. decodeByteArray gives null for
                            // bytes that are not an image, so bitmap mode can receive null while
                            // the bytes are still saved to disk.
                            imageByte = responseBody.bytes();
                            Bitmap bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
                            // In bitmap mode the callback fires here, before saving. In file-path
                            // mode it fires only from saveImageCache after the write.
                            if (null != imageCache && YBImageCallBackType.BitmapType == callBackType) {
                                // 图片操作回调(一定要先回调，防止外部代码操作图片数据完成后，文件流缓存保存会报错)
                                imageCache.callBack(bitmap);
                            }
                        } catch (IOException e) {
                            RLog.e(e);
                        }
                        // If reading the body threw, nothing is saved and the callback is not
                        // called in either mode.
                        if (null == imageByte) return;
                        // 文件流操作是个耗时的过程，并且YBNetCacheComplete回调接口传递数据为文件路径时 缓存文件未必已经保存完毕，提醒外部代码注意、
                        // 为了不出现异常，备份一下数据避免外部对部分数据清楚导致异常
                        saveImageCache(Arrays.copyOf(imageByte, imageByte.length), file, callBackType, imageCache);
                    }

                    @Override
                    public void onCompleted() {
                    }
                });

            } else {// 图片无需重新下载
                // Reached when the file is still fresh or the network is unavailable.
                if (null != imageCache) {
                    // 图片操作回调
                    if (file.exists()) {
                        asyncGetBitmap(file, callBackType, imageCache);
                    } else {
                        imageCache.callBack(null);
                    }
                }
            }
        } else {
            // 如果sd卡无法使用，直接去取网络图片
            asyncGetBitmap(imageUrl, callBackType, imageCache);
        }

    }

    /**
     * 使用异步的方式请求bitmap
     *
     * @param obj
     * @param callBackType
     * @param imageCache
     */
    public static void asyncGetBitmap(final Object obj, final YBImageCallBackType callBackType, final YBImageCacheComplete imageCache) {
        // A null source or null callback returns silently, so no decode is started.
        if (null == obj || null == imageCache) {
            return;
        }
        // The Observable emits one value and no onCompleted. A source that is neither a String nor
        // a File emits nothing, so the callback never runs.
        Observable<Bitmap> observable = Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                if (obj instanceof String) {
                    subscriber.onNext(ImageUtils.getBitmap(BaseApplication.getApplication().getApplicationContext(), (String) obj));
                } else if (obj instanceof File) {
                    subscriber.onNext(ImageUtils.getBitmap(BaseApplication.getApplication().getApplicationContext(), (File) obj));
                }
            }
        });
        AsyncUtils.subscribeAndObserve(observable, new IHttpResponse<Bitmap>() {
            @Override
            public void onError(Throwable e) {
                RLog.e(e);
                imageCache.callBack(null);
            }

            @Override
            public void onNext(Bitmap bitmap) {
                // In file-path mode the decode still runs, so a url source is passed on only when
                // it actually produced an image.
                if (YBImageCallBackType.FilePathType == callBackType) {
                    // The decoded bitmap is dropped and only the path is passed on. A url (storage
                    // unusable, so no cached file) is passed on itself, or null when it gave no
                    // image.
                    if (obj instanceof String) {
                        imageCache.callBack(null != bitmap ? obj : null);
                        return;
                    }
                    // Only a File can reach this line, since String sources returned above.
                    File f = (File) obj;
                    // Existence is checked again because the file may have been removed after the
                    // decode.
                    if (f.exists()) {
                        imageCache.callBack(f.getAbsolutePath());
                    } else {
                        imageCache.callBack(null);
                    }
                } else {
                    // In bitmap mode the Bitmap is passed as decoded, which can be null.
                    imageCache.callBack(bitmap);
                }
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    /**
     * 本地取图（无网络请求时）
     *
     * @param imageUrl
     * @param imageCache
     */
    public static void fetchLocalImageWithUrl(String imageUrl, YBImageCallBackType callBackType, final YBImageCacheComplete imageCache) {
        // Unlike fetchImageWithUrl, this checks neither storage availability nor age, so any
        // existing cached file is served however old it is.
        if (StringUtils.isEmpty(imageUrl)) {
            return;
        }
        // 把图片下载地址进行MD5加密，并获取缓存的存储路径
        String md5ImageName = SecretUtils.MD5(imageUrl);
        if (StringUtils.isEmpty(md5ImageName)) {
            md5ImageName = imageUrl.replace("://", "").replace(".", "");
        }
        final File file = new File(BaseVariable.IMAGE_PATH, md5ImageName);
        // With a null callback nothing is done, not even a decode.
        if (null != imageCache) {
            if (file.exists()) {
                asyncGetBitmap(file, callBackType, imageCache);
            } else {
                imageCache.callBack(null);
            }
        }
    }

    /**
     * 本地取图（无网络请求时）同步操作
     *
     * @param imageUrl
     * @param callBackType
     * @return
     */
    public static Object fetchLocalImageWithUrl(String imageUrl, YBImageCallBackType callBackType) {
        // Synchronous form: in bitmap mode the decode runs on the calling thread. Null comes back
        // for an empty url, a null type or a missing file.
        if (StringUtils.isEmpty(imageUrl) || null == callBackType) {
            return null;
        }
        // 把图片下载地址进行MD5加密，并获取缓存的存储路径
        String md5ImageName = SecretUtils.MD5(imageUrl);
        if (StringUtils.isEmpty(md5ImageName)) {
            md5ImageName = imageUrl.replace("://", "").replace(".", "");
        }
        final File file = new File(BaseVariable.IMAGE_PATH, md5ImageName);
        if (file.exists()) {
            if (YBImageCallBackType.FilePathType == callBackType) {
                return file.getAbsolutePath();
            } else {
                return ImageUtils.getBitmap(BaseApplication.getApplication().getApplicationContext(), file);
            }
        }
        return null;
    }

    /**
     * The write runs inside an Observable, and its single emitted value is the saved path, or null
     * when creating the file or writing fails.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private static void saveImageCache(final byte[] fileContentsByte, final File file, final YBImageCallBackType callBackType, final YBImageCacheComplete imageCache) {
        Observable<String> o = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                FileOutputStream fos = null;
                try {
                    // When FileHelper.createFile reports failure, null is emitted and the return
                    // still passes through finally, which closes the stream and completes the
                    // Observable.
                    boolean isCreate = FileHelper.createFile(file);
                    if (!isCreate) {
                        subscriber.onNext(null);
                        return;
                    }
                    fos = new FileOutputStream(file);
                    fos.write(fileContentsByte);
                    // The path is emitted after the write but before the stream is closed in
                    // finally.
                    subscriber.onNext(file.getAbsolutePath());
                } catch (Exception e) {
                    RLog.e(e);
                    subscriber.onNext(null);
                } finally {
                    Utils.closeStream(fos);
                    subscriber.onCompleted();
                }
            }
        });
        // Only onNext is handled. In bitmap mode the result is dropped, because the callback
        // already fired in fetchImageWithUrl.
        AsyncUtils.subscribeAndObserve(o, new Action1<String>() {
            @Override
            public void call(String imagePath) {
                if (YBImageCallBackType.FilePathType == callBackType && null != imageCache) {
                    imageCache.callBack(imagePath);
                }
            }
        });
    }
}
