/*
 * Sets up application-wide services: an image loader backed by its own HTTP client, crash
 * reporting, usage statistics, the request layer and a cached share image. onCreate builds the
 * image loader singleton. initComponents, an override of the base application, turns logging off
 * and sets up display and system properties. It then configures the crash and statistics SDKs and
 * calls initNetwork and initShareLogo in that order. initNetwork installs static hooks on
 * RequestHelper that send every get and post through SignedApi and sort each observed request path
 * into a type kept in AppConfig.appInfoTypes.
 */
package com.garmetro.jktt;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mobstat.StatService;
import com.google.gson.JsonObject;
import com.garmetro.jktt.constant.AppConfig;
import com.garmetro.jktt.http.ApiService;
import com.garmetro.jktt.http.OkHttpDownloader;
import com.garmetro.jktt.http.SignedApi;
import com.garmetro.jktt.http.UserAgentInterceptor;
import com.garmetro.jktt.util.DeepLinkHandler;
import com.garmetro.jktt.util.FileUtil;
import com.garmetro.jktt.util.SystemPropertiesLoader;
import com.garmetro.mylibrary.BaseApplication;
import com.garmetro.mylibrary.file.BitmapSaver;
import com.garmetro.mylibrary.log.AppLogger;
import com.garmetro.mylibrary.network.ApiHostInterceptor;
import com.garmetro.mylibrary.network.Callback2;
import com.garmetro.mylibrary.network.RequestHelper;
import com.garmetro.mylibrary.network.RetrofitClient;
import com.garmetro.mylibrary.utils.Utils;
import com.garmetro.mylibrary.util.DisplayUtil;
import com.garmetro.mylibrary.util.StringUtils;
import com.squareup.picasso.Picasso;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import rx.Observable;

/**
 * <p>描述：应用程序入口类</p>
 * 1、应用配置信息、初始化组件<br>
 * 2、用户配置信息、初始化组件<br>
 * 3、错误信息捕获<br>
 */
public class GarmetroApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        DeepLinkHandler.loadUserAgent();

        //自定义配置
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ApiHostInterceptor())
                .protocols(Collections.singletonList(Protocol.HTTP_1_1)).build();

        // Picasso downloads through the client built above, so image requests also pass through
        // ApiHostInterceptor and use HTTP/1.1 only.
        final Picasso picasso = new Picasso.Builder(this)
                .downloader(new OkHttpDownloader(client))
                .build();
        // Picasso accepts the singleton only once, and only before any call has created its
        // default instance; otherwise it throws IllegalStateException, so this must stay early in
        // process start.
        Picasso.setSingletonInstance(picasso);
    }

    @Override
    public void initComponents() {
        AppLogger.enabled = false;
        DisplayUtil.init(this);

        // SystemPropertiesLoader is initialised only while no file path is set.
        if (StringUtils.isEmpty(AppConfig.filePath)) {
            SystemPropertiesLoader.init(getApplicationContext());
        }

        CrashReport.setIsDevelopmentDevice(getApplicationContext(), false);

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        strategy.setAppChannel(AppConfig.channel);
        // The version string joins the name and the code, e.g. versionName "1.2.0" with version
        // code 15 gives "1.2.0(15)".
        strategy.setAppVersion(AppConfig.versionName + "(" + StringUtils.toSafeString(Utils.getVersionCode(this)) + ")");
        strategy.setAppPackageName(AppConfig.packageName);
        // Crash reporting starts with the channel, version and package strategy built above; the
        // third argument false turns its debug mode off.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);

        // 百度统计SDK配置
        StatService.setDebugOn(false);
        StatService.setAppChannel(this, AppConfig.channel, true);

        initNetwork();

        initShareLogo();
    }

    private void initNetwork() {
        // Every RequestHelper get or post is passed to SignedApi with its ordered parameters and
        // signing flag unchanged.
        RequestHelper.requestSender = new RequestHelper.HttpRequester() {
            @Override
            public void get(String url, LinkedHashMap<String, String> paras, boolean isSigned, Callback2<JsonObject> callback) {
                SignedApi.getRequest(url, paras, isSigned, callback);
            }

            @Override
            public void post(String url, LinkedHashMap<String, String> paras, boolean isSigned, Callback2<JsonObject> callback) {
                SignedApi.postRequest(url, paras, isSigned, callback);
            }
        };

        RequestHelper.observableListener = new RequestHelper.ObservableListener() {
            @Override
            public <T> void onRequest(Observable<T> observable) {
                // describeRequest yields at least two strings: index 0 is matched against the
                // resource arrays and index 1 is the key stored in appInfoTypes. Both lose any
                // query string, e.g. "news/list?page=2" becomes "news/list".
                String[] result = RequestHelper.describeRequest(observable);
                result[0] = result[0].split("\\?")[0];
                result[1] = result[1].split("\\?")[0];
                // The five arrays are checked in the order nothing, easy, base, adv, free, and the
                // first match wins. A path found in none of them gets no entry, so it is looked up
                // again, arrays reloaded, on its next request.
                if (!AppConfig.appInfoTypes.containsKey(result[1])) {
                    Resources res = GarmetroApplication.getInstance().getResources();
                    List<String> nothingList = Arrays.asList(res.getStringArray(R.array.nothing));
                    List<String> easyList = Arrays.asList(res.getStringArray(R.array.easy));
                    List<String> baseList = Arrays.asList(res.getStringArray(R.array.base));
                    List<String> advList = Arrays.asList(res.getStringArray(R.array.adv));
                    List<String> freeList = Arrays.asList(res.getStringArray(R.array.free));
                    if (nothingList.contains(result[0])) {
                        AppConfig.appInfoTypes.put(result[1], "nothing");
                    } else if (easyList.contains(result[0])) {
                        AppConfig.appInfoTypes.put(result[1], "easy");
                    } else if (baseList.contains(result[0])) {// 基础服务
                        AppConfig.appInfoTypes.put(result[1], "base");
                    } else if (advList.contains(result[0])) {// 增值服务
                        AppConfig.appInfoTypes.put(result[1], "adv");
                    } else if (freeList.contains(result[0])) {// 公共免费
                        AppConfig.appInfoTypes.put(result[1], "free");

                        // Only "free" requests copy the stringCacheMap entry from the result[0] key
                        // to the result[1] key.
                        String cache = AppConfig.stringCacheMap.get(result[0]);
                        AppConfig.stringCacheMap.put(result[1], cache);
                    }
                }
            }
        };

        HashMap<String, String> customHeader = new HashMap<>();
        customHeader.put("Garmetro-Appinfo-SQH", StringUtils.toSafeString("0"));
        customHeader.put("Garmetro-Appinfo-SQHKEY", StringUtils.toSafeString("0"));
        customHeader.put("referer", "http://" + AppConfig.packageName + "/");
        RetrofitClient.Builder builder = new RetrofitClient.Builder();
        builder.setHeaders(customHeader)
                .setDebug(AppConfig.isHttpDebug)
                .setBaseUrl("http://api.example/")
                .addNetworkInterceptor(new UserAgentInterceptor());
        // build applies the headers, debug flag, base URL and user agent network interceptor to
        // the client that serves ApiService.
        builder.build(this, ApiService.class);
    }

    /**
     * 应用分享图片处理
     */
    private void initShareLogo() {
        int versionCode = Utils.getVersionCode(getApplicationContext());
        // "app_share_logo" holds the version code the share image was last generated for; the
        // default of -1 means a first install always generates it.
        int xmlVersionCode = getApplicationContext().getSharedPreferences("ybjk_APP", Context.MODE_PRIVATE).getInt("app_share_logo", -1);

        String oldSharePath = FileUtil.getImagesDir(this) + AppConfig.shareImagePath;
        File share = new File(oldSharePath);

        // Example: with 14 stored and 15 installed, the old file is deleted, the drawable is
        // decoded and saved, and 15 is stored. On later starts 15 is not below 15, so nothing is
        // regenerated.
        if (xmlVersionCode < versionCode) { //表示应用有新的升级，重新生成分享图片
            // 如果原有的存在，将原有图片删除
            if (share.exists()) {
                BitmapSaver.deleteFile(share);
            }

            //生成分享图片要分享的图片
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cell_icon_share_logo);
            BitmapSaver.saveBitmap(oldSharePath, bitmap, true);
            // recycle frees the decoded pixels once they are saved, so the bitmap must not be used
            // after this line.
            bitmap.recycle();

            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("ybjk_APP", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("app_share_logo", versionCode);
            // commit writes synchronously, so the new code is on disk before the file checks below
            // run.
            editor.commit();
        }

        //分享图片检查
        File oldshare = new File(oldSharePath);
        boolean shareExists = oldshare.exists();
        // If the file is still missing, the stored code is reset to the value read at the start.
        // With 14 stored and 15 installed, a failed save leaves 14, so the next start tries again.
        if (!shareExists) {
            // 如果分享图片不存在，需要重新生成最新的分享图片
            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("ybjk_APP", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("app_share_logo", xmlVersionCode);
            editor.commit();
        }

        if (shareExists) {
            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("ybjk_APP", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // "last_version_code" is updated only when the share image file exists.
            editor.putInt("last_version_code", versionCode);
            editor.commit();
        }
    }

    @Override
    public void releaseComponents() {

    }

    @Override
    public void onUncaughtError(Throwable error) {
        super.onUncaughtError(error);
    }
}
