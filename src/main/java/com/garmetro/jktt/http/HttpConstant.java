/*
 * Endpoint URLs and app-info type tags shared by the HTTP layer. Some constants appear as Retrofit
 * annotation values in HttpService, which requires compile-time constants. Others hold brace
 * placeholders such as {code}, {page} or {timestamp}, which callers must replace themselves before
 * a request. The APP_INFO_TYPE tags are the values stored per URL in Variable.APP_INFO_TYPE, which
 * CookiesInterceptor reads.
 */
package com.garmetro.jktt.http;

public class HttpConstant {

    /**
     * Production control-config address; the _DEBUG constant beside it is a separate test feed
     * address.
     */
    public static final String APP_CONTROL_CONFIG_URL_NEW = "http://rapi.quizdata.example/v1/banner/app_json_com.garmetro.ybjk_control_android.json";
    public static final String APP_CONTROL_CONFIG_URL_NEW_DEBUG = "http://mis.quizdata.example/app/app_banner.php?tag=test_json_android_AD_Test";


    /**
     * Image host base that ends with a slash, so relative image paths can be appended directly.
     */
    public static final String IMAGE_URL = "http://sqimg.circleboard.example/";
    public static final String DRI_LICENSE_TOP_URL = "https://rapi.quizdata.example/data/banner/app_json_com.garmetro.ybjk_ks_top.json";

    //headlines
    public static final String HEADLINE_URL = "http://rapi.quizdata.example/data/toutiao/";
    /**
     * Annotation value of getHeadLines2, which posts model and pageNum fields.
     */
    public static final String HEADLINE_LIST_URL = "https://api.quizdata.example/v1/toutiao/app_toutiao_info.php";
    /**
     * getHeadLines and getHeadLines1 both post to this one endpoint.
     */
    public static final String HEADLINE_LIST_TT_TS_URL = "http://api.quizdata.example/v1/toutiao/app_toutiao.php";

    //homepage
    public static final String BANNER_URL = "https://rapi.quizdata.example/data/banner/app_banner_{code}_{name}.json";
    public static final String WEATHER_URL = "http://apicloud.mob.com/v1/weather/query";

    public static final String SEARCH_INFO = "http://api.quizdata.example/v1/search/?_ait=base";

    //qunzi
    public static final String COMMUNITY_CONFIG_NEW_URL = "http://rapi.circleboard.example/cfg/{code}_{time}.json";
    public static final String COMMUNITY_CONFIG_URL = "http://rapi.circleboard.example/board/{code}_cfg_{time}.json";
    public static final String COMMUNITY_INFO_URL = "http://rapi.circleboard.example/board/{code}_{time}.json";
    public static final String COMMUNITY_LIST_URL = "http://rapi.circleboard.example/theme/{code}_{page}_{time}.json";
    public static final String POST_COMMENT_URL = "http://rapi.circleboard.example/post/{id}_{page}.json";
    /**
     * The action endpoints on this host take no placeholders, and SEND_POST_URL is the only one
     * ending in a slash.
     */
    public static final String SEND_POST_URL = "http://oapi.circleboard.example/add_v1/";
    public static final String DELETE_POST_URL = "http://oapi.circleboard.example/del_v1";
    public static final String ADD_FOLLOW_URL = "http://oapi.circleboard.example/fans_add_v1";
    public static final String DELETE_FOLLOW_URL = "http://oapi.circleboard.example/fans_del_v1";
    public static final String THUMBS_UP_URL = "http://oapi.circleboard.example/zan_v1";
    /**
     * The fans, reply and theme addresses are keyed by {bApp} and {sqh}. The count variants add a
     * trailing {type} token, and B_IS_A_FANS_URL takes both {sqhA} and {sqhB}.
     */
    public static final String GET_USER_FANS_URL = "http://rrapi.circleboard.example/fans/{bApp}_me_sqh{sqh}_{page}_{timestamp}.json";
    public static final String GET_USER_FANS_COUNT_URL = "http://rrapi.circleboard.example/fans/{bApp}_me_sqh{sqh}_{page}_{timestamp}_{type}.json";
    public static final String GET_MY_ATTENTION_URL = "http://rrapi.circleboard.example/fans/{bApp}_sqh{sqh}_{page}_{timestamp}.json";
    public static final String PRAISE_LIST_URL = "http://rapi.circleboard.example/zanper/{id}_{page}_{time}.json";
    public static final String GET_TOPIC_CONVERSATION_URL = "http://rrapi.circleboard.example/theme/{bApp}_sqh{sqh}_{page}_{timestamp}.json";
    public static final String COMMUNITY_TYPE_LIST_URL = "http://rapi.circleboard.example/theme/{code}_{type}_{page}_{time}.json";
    public static final String GET_MY_ATTENTION_COUNT_URL = "http://rrapi.circleboard.example/fans/{bApp}_sqh{sqh}_{page}_{timestamp}_{type}.json";
    public static final String COMMUNITY_BANNER_URL = "https://rapi.quizdata.example/data/banner/app_banner_com.garmetro.ybjk_quanzi.json";//群组banner地址
    /**
     * These two use uppercase tokens {PCA}, {XCODE}, {PAGE} and {TIME}.
     */
    public static final String CITY_CIRCLE_HEAD_INFO_URL = "http://rrapi.circleboard.example/pca/{PCA}_count_{PAGE}_{TIME}.json";
    public static final String SCHOOL_CIRCLE_HEAD_INFO_URL = "http://rrapi.circleboard.example/jiaxiao/{XCODE}_count_{PAGE}_{TIME}.json";
    public static final String UPLOAD_FEEDBACK_IMG_URL = "http://sqimgup.circleboard.example/receive/img.php";
    public static final String GET_TIP_DATA = "http://api.quizdata.example/v1/tipv2/";
    public static final String GET_TODAY_TIME = "http://open.che300.com/api/advertise/time"; //用于获取当前时间
    public static final String GET_REPLY_ME_URL = "http://rrapi.circleboard.example/reply/{bApp}_me_sqh{sqh}_{page}_{timestamp}.json";
    public static final String GET_MY_REPLY_URL = "http://rrapi.circleboard.example/reply/{bApp}_sqh{sqh}_{page}_{timestamp}.json";
    public static final String REPLY_ME_ADD_UNREAD_COUNT_URL = "http://rrapi.circleboard.example/reply/{bApp}_replyme_sqh{sqh}_{timestamp}.json";
    public static final String GET_MY_RELPLY_TOPIC_ID = "http://rrapi.circleboard.example/reply/{bApp}_sqh{sqh}_{page}_{timestamp}_{type}.json";    //回答/提问数量
    public static final String B_IS_A_FANS_URL = "http://rrapi.circleboard.example/fans/{bApp}_A{sqhA}_B{sqhB}_{timestamp}.json";
    public static final String REPORT_URL = "http://oapi.circleboard.example/bao_v1";
    //user
    public static final String POST_UPDATE_USER_INFO_URL = "http://api.quizdata.example/v1/peijia/upuser.php";

    //登录
    public static final String QUICK_LOGIN_URL = "https://auth.driverapp.example/api/quicklogin";
    public static final String POST_OTHER_LOGIN_URL = "https://auth.driverapp.example/api/applink";

    /**
     * Annotation values of doOnWeChatLogin1 and doOnWeChatLogin2, which send their parameters as
     * form fields.
     */
    public static final String WE_CHAT_ACCESS_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token";
    public static final String WE_CHAT_USER_INFO_URL = "https://api.weixin.qq.com/sns/userinfo";

    /**
     * Annotation value of doOnSinaLogin, which sends the token and uid as query parameters.
     */
    public static final String SINA_BLOG_LOGIN_URL = "https://api.weibo.com/2/users/show.json";


    //设置
    public static final String GET_USER_INFO = "https://auth.driverapp.example/api/chkaccount";  //验证用户信息
    public static final String CHANGE_USER_INFO_URL = "https://auth.driverapp.example/api/chguserinfo";
    /**
     * Both photo-upload methods in HttpService post multipart data here.
     */
    public static final String CHANGE_USER_PHOTO_URL = "https://auth.driverapp.example/api/upavatar";
    public static final String CHANGE_MOBILE_URL = "https://auth.driverapp.example/api/chgmobile";
    public static final String CHANGE_EMAIL_URL = "https://auth.driverapp.example/api/chgemail";
    public static final String CHECK_MOBILE_URL = "https://auth.driverapp.example/api/chkmobile";
    public static final String CHECK_EMAIL_URL = "https://auth.driverapp.example/api/chkmailvcode";
    public static final String CHECK_PASSWORD_URL = "https://auth.driverapp.example/api/chkpwd";
    public static final String NEW_PWD_SETTING = "https://auth.driverapp.example/api/newpwd";
    public static final String GET_CONVERSATION_TOKEN = "http://api.quizdata.example/v1/im/rongcloud.php";

    /**
     * Backs submitFeedBackInfo; UPDATE_VERSION_URL below backs updateVersionInfo, a POST with no
     * body.
     */
    public static final String SUBMIT_FEEDBACK_URL = "http://ac.driverapp.example/feedback.php";
    public static final String UPDATE_VERSION_URL = "http://ac.driverapp.example/version.php";
    /**
     * Backs taskCompleteSubmit, whose header comes from LoginHttpMgr.getParamsJson.
     */
    public static final String ACCOMPLISH_TASK_URL = "http://api.quizdata.example/v1/integral/task";//完成任务


    /**
     * Tag values stored per URL in Variable.APP_INFO_TYPE. CookiesInterceptor compares only
     * against the "nothing" literal, so every other tag yields the same header set.
     */
    public static final String APP_INFO_TYPE_ADV = "adv";
    public static final String APP_INFO_TYPE_FREE = "free";
    public static final String APP_INFO_TYPE_BASE = "base";
    public static final String APP_INFO_TYPE_NOTHING = "nothing";
    public static final String APP_INFO_TYPE_EASY = "easy";

}
