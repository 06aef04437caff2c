/*
 * Holds global settings and shared mutable state as public static fields: channel, user agent,
 * link schemes, the current user's sqh, social sharing app ids and scopes, web and image paths,
 * pending share data, and in-memory caches. All values live only in memory for the process.
 */
package com.garmetro.jktt.constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.garmetro.mylibrary.config.AppConstants;

public class AppConfig extends AppConstants {
    public static boolean isHttpDebug;
    public static  String channel = "other";
    public static  String userAgent = "";
    public static  String stringCache = "";
    public static  String appScheme = "ybjk://";
    public static String deepLinkPrefix = "ybjk://";

    /**
     * The sqh of the user last set; UserSession.setCurrentUser writes it with currentSqh, and
     * logging out sets it back to 0.
     */
    public static  int defaultSqh = 0;
    /**
     * Set by UserSession.setCurrentUser from the user's SQH, or to 0 when SQH is empty.
     */
    public static  int currentSqh = 0; //  当前使用的sqh
    public static String wechatAppId = "YOUR_WECHAT_APP_ID";
    public static String sinaAppId = "YOUR_SINA_APP_KEY";
    public static String webBaseUrl = "http://m.app.example/";
    /**
     * Comma-separated scope names, joined into a single string.
     */
    public static String weiboScopes = "email,direct_messages_read,direct_messages_write," +
            "friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
            "follow_app_official_microblog," + "invitation_write";
    public static String shareImagePath = "/share_image_6_0.jpg";
    public static String qqAppId = "YOUR_QQ_APP_ID";


    public static String lastUrl = "";
    public static String wechatAuthCode = "";

    //考试配图的存放位置
    public static String examImageDir = "images/exam/";

    public static String pendingContact = "";
    public static String pendingContent = "";
    public static String pendingSource = "";
    public static String pendingLink = "";
    public static String pendingDesc = "";
    /**
     * Flag that goes with the pending* fields above. Nothing in this class sets or clears it.
     */
    public static boolean sharePending = false;

    // 存储本地缓存键值对
    public static Map<String,String> stringCacheMap = new HashMap<>();

    /**
     * Plain HashMap shared by all callers, with no synchronization.
     */
    public static Map<String,String> appInfoTypes = new HashMap<>();

    /**
     * Mutable list shared across the app; starts empty.
     */
    public static List<String> historyList = new ArrayList<>();
}
