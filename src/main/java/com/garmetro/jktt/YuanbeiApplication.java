/*
 * Application subclass that, on startup, switches off statistics debugging and logging, sets up
 * image loading, and copies the package's version name, version code and package name into public
 * fields. It then builds a user-agent string from the WebView default agent and those values.
 * onCreate also stores this object in static fields that other code reaches through getInstance
 * and applicationContext, so it must run before those are read. It also offers a lazily built
 * Volley request queue and a cached channel name read from manifest meta-data. getAppInfo gathers
 * device, app and empty user fields into a map, turns it into JSON and Base64-encodes the UTF-8
 * bytes.
 */
package com.garmetro.jktt;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.mobstat.StatService;
import com.garmetro.jktt.utils.AbDES;
import com.garmetro.jktt.utils.AbJsonUtil;
import com.garmetro.jktt.utils.AppUtil;
import com.garmetro.jktt.utils.ImageLoaderUtil;
import com.garmetro.jktt.utils.LogUtil;
import com.garmetro.jktt.utils.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class YuanbeiApplication extends Application {
    private static YuanbeiApplication instance;
    public static int isNewStage = 1;
    /**
     * These defaults stay in effect if package info cannot be read in onCreate.
     */
    public String versionName = "1.0";
    public int versionCode = 1;
    public String packageName = "com.runeby.jktt";
    /**
     * An empty value means the channel has not been loaded yet; getChannelName fills it in on
     * first use.
     */
    private String channelName = "";

    /**
     * This is null until onCreate runs.
     */
    public static Context applicationContext;
    private RequestQueue requestQueue;
    public String userAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both static references are set before the helper init calls below, so anything those
        // helpers reach through getInstance or applicationContext already sees this object.
        applicationContext = this;
        instance = this;
        StatService.setDebugOn(false);// 关闭调试模式
        LogUtil.closeAll();// 关闭日志
        ImageLoaderUtil.init(applicationContext);
        PackageInfo packageInfo = AppUtil.getPackageInfo(applicationContext);
        if (packageInfo != null) {
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
            packageName = packageInfo.packageName;
        }
        // Built after the package fields are filled, so it ends with the real values; for example,
        // package p, version name 2.3 and code 23 give a tail of "p/2.3/23".
        userAgent = "MozillaMobile/10.17 " + WebSettings.getDefaultUserAgent(applicationContext) + "  " +
                "com.garmetro.app" + "/1.0 (Vendor) RBBrowser/1.0.1 " + packageName + "/" + versionName + "/" + versionCode;
    }

    public static YuanbeiApplication getInstance() {
        if (instance == null)
            instance = new YuanbeiApplication();
        return instance;
    }

    public String getChannelName() {
        // A non-empty cached value is returned without touching the package manager.
        if (!TextUtils.isEmpty(channelName)) {
            return channelName;
        }
        try {
            ApplicationInfo pinfo = this.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // If the key is absent, getString returns null, so isEmpty stays true and the next
            // call reads the meta-data again.
            channelName = pinfo.metaData.getString("BaiduMobAd_CHANNEL");
            LogUtil.d("channel",channelName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channelName;
    }

    public RequestQueue getRequestQueue(){
        // The queue is created on the first call and then reused; it is built from the application
        // context, not an activity.
        if(null == requestQueue){
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /* 获取 Base64 编码的设备与应用信息参数 */
    public String getAppInfo() {
        String brand = Build.BRAND;// 手机厂商
        String osVersion = Build.VERSION.RELEASE; // 系统版本
        String imei = AppUtil.getDeviceId(this.getApplicationContext()); // 手机唯一标识
        String deviceName = Build.MODEL; // 手机型号
        String model = Build.MODEL; // 手机型号
        String os = "android"; // 系统类型
        String code = "com.runeby.jktt";
        PackageInfo packageInfo = AppUtil.getPackageInfo(this.getApplicationContext());
        String appName = getInstance().packageName;
        String appVersion = getInstance().versionName;
        String appCode = "com.runeby.jktt";
        // When package info is available, appVersion holds the version code as text, for example
        // "23", not the version name used as the fallback.
        if (packageInfo != null) {
            appName = packageInfo.packageName;
            appVersion = packageInfo.versionCode + "";
            appCode = packageInfo.packageName;
        }
        // Only the fixed package id inside appName is swapped for the display name; any other
        // package name passes through unchanged.
        appName = appName.replace(code, "驾考头条");
        // Every user field is sent as a key with an empty value.
        String userSQH = "";
        String userSQHKEY = "";
        String userPCA = "";
        String userPCAURL = "";
        String userPCAName = "";
        String userUserName = "";
        String userUserNameKEY = "";
        String userNickName = "";
        String userSex = "";
        String userPhoto = "";
        String userMobileTel = "";
        String userJiaXiaoCode = "";
        String userJiaXiaoName = "";
        String netWorkModel = NetworkUtil.GetNetworkType(this.getApplicationContext());
        // A HashMap is used, so the key order in the JSON is not fixed.
        Map<String, String> urlParamsMap = new HashMap<>();
        urlParamsMap.put("brand", brand);
        urlParamsMap.put("osVersion", osVersion);
        urlParamsMap.put("imei", imei);
        urlParamsMap.put("deviceName", deviceName);
        urlParamsMap.put("model", model);
        urlParamsMap.put("os", os);
        urlParamsMap.put("appName", appName);
        urlParamsMap.put("appVersion", appVersion);
        urlParamsMap.put("appCode", appCode);
        urlParamsMap.put("userSQH", userSQH);
        urlParamsMap.put("userSQHKEY", userSQHKEY);
        urlParamsMap.put("userPCA", userPCA);
        urlParamsMap.put("userPCAURL", userPCAURL);
        urlParamsMap.put("userPCAName", userPCAName);
        urlParamsMap.put("userUserName", userUserName);
        urlParamsMap.put("userUserNameKEY", userUserNameKEY);
        urlParamsMap.put("userNickName", userNickName);
        urlParamsMap.put("userSex", userSex);
        urlParamsMap.put("userPhoto", userPhoto);
        urlParamsMap.put("userJiaXiaoCode", userJiaXiaoCode);
        urlParamsMap.put("userJiaXiaoName", userJiaXiaoName);
        urlParamsMap.put("wlan", netWorkModel);
        urlParamsMap.put("userMobileTel", userMobileTel);
        String urlParamsJson = AbJsonUtil.toJson(urlParamsMap);
        String userInfoText = "";
        try {
            // UTF-8 is a charset every Java platform must support, so the catch path, which would
            // return an empty string, is not reached in practice.
            userInfoText = AbDES.encodeBase64(urlParamsJson.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return userInfoText;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
