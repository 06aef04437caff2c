package com.garmetro.jktt.util;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.garmetro.jktt.R;
import com.garmetro.jktt.GarmetroApplication;
import com.garmetro.jktt.activity.MainActivity;
import com.garmetro.jktt.bean.UserInfo;
import com.garmetro.jktt.constant.AppConfig;
import com.garmetro.jktt.constant.UserSession;
import com.garmetro.jktt.login.activity.NewLoginActivity;
import com.garmetro.jktt.search.activity.SearchActivity;
import com.garmetro.jktt.setting.activity.FeedbackActivity;
import com.garmetro.jktt.web.LinkWebActivity;
import com.garmetro.jktt.widget.MoreDialog;
import com.garmetro.mylibrary.event.Event;
import com.garmetro.mylibrary.event.RxBus;
import com.garmetro.mylibrary.util.CryptoUtils;
import com.garmetro.mylibrary.util.JsonUtils;
import com.garmetro.mylibrary.util.DateUtils;
import com.garmetro.mylibrary.util.NetworkUtils;
import com.garmetro.mylibrary.util.StringUtils;
import com.garmetro.mylibrary.widget.CenterToast;
import com.sina.weibo.sdk.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Handle for deep link
 *
 */
public class DeepLinkHandler {

    /**
     * Holds the most recent share dialog from either share path. Each path dismisses a
     * still-showing dialog before overwriting this field, and every button listener dismisses
     * whatever dialog the field holds at click time.
     */
    private static MoreDialog moreDialog;

    /**
     * load user agent
     */
    public static void loadUserAgent() {
        try {
            // A throwaway WebView on the application context is built only to read the default
            // user agent, then destroyed; any failure is printed and leaves AppConfig.userAgent
            // unchanged.
            WebView webView = new WebView(GarmetroApplication.getInstance());
            webView.layout(0, 0, 0, 0);
            AppConfig.userAgent = webView.getSettings().getUserAgentString();
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String replaceBaseUrl(String originalUrl) {
        String newLink = originalUrl;
        if (StringUtils.isEmpty(newLink)) return newLink;
        // 将跳转链接替换
        if (!TextUtils.equals(AppConfig.appScheme, AppConfig.deepLinkPrefix)) {
            if (newLink.contains(AppConfig.appScheme)) {
                newLink = newLink.replace(AppConfig.appScheme, AppConfig.deepLinkPrefix);
            }
        }
        return newLink;
    }

    public static String getQueryValue(String dataString, String startStr, Intent intent) {
        String value = intent.getData().getQueryParameter("v");
        if (TextUtils.isEmpty(value)) {
            if (dataString != null && !dataString.equals(startStr)) {
                value = dataString.replace(startStr, "");
            }
        }
        return value;
    }

    /**
     * Handle the Intent
     *
     * @param context Activity
     * @param intent  Intent
     */
    public static void handleIntent(Context context, Intent intent) {
        // A null intent or null data returns quietly, which also covers the null intent passed in
        // when Intent.parseUri fails in openLinkOrBrowser.
        if (intent == null || intent.getData() == null) {
            return;
        }
        String scheme = intent.getScheme();
        String dataString = intent.getDataString();
        String host = intent.getData().getHost();
        // Links lacking a scheme or host are ignored; lower-casing both makes the host matching
        // below case-insensitive.
        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(host)) {
            return;
        }
        scheme = scheme.toLowerCase();
        host = host.toLowerCase();
        Map<String, String> map = new HashMap<>();
        for (String key : intent.getData().getQueryParameterNames()) {
            map.put(key, intent.getData().getQueryParameter(key));
        }

        //判断login跳转
        if ("login".equals(host)) {
            // The login host carries its target in "v". The target opens through openLink when the
            // session is active, or when saved preferences hold a user id and key that are both
            // non-empty and not "0"; otherwise the login screen starts with the target in
            // "extra_url".
            String value = intent.getData().getQueryParameter("v");
            if (UserSession.isLoggedIn()) {
                openLink(context, value);
            } else {
                // A blank or "0" stored value counts as signed out, so both stored values must be
                // real before the login screen is skipped.
                SharedPreferences prefs = context.getSharedPreferences("ybjk_APP", Context.MODE_PRIVATE);
                String sqh = prefs.getString("current_user", "");
                String sqhkey = prefs.getString("current_user_sqhkey", "");
                if (StringUtils.isEmpty(sqh) || "0".equals(sqh)
                        || StringUtils.isEmpty(sqhkey) || "0".equals(sqhkey)) {
                    Intent loginIntent = new Intent(context, NewLoginActivity.class);
                    loginIntent.putExtra("extra_url", value);
                    context.startActivity(loginIntent);
                } else {
                    openLink(context, value);
                }
            }
        } else if ("feedback".equals(host)) { //判断feedback跳转
            // The raw "extra" parameter, which may be null, is handed to FeedbackActivity
            // unchanged.
            String extra = intent.getData().getQueryParameter("extra");
            Intent feedbackIntent = new Intent(context, FeedbackActivity.class);
            feedbackIntent.putExtra(FeedbackActivity.EXTRA_KEY, extra);
            context.startActivity(feedbackIntent);
        } else if ("url".equals(host)) { //判断url跳转
            // The target comes from "v" or from the text after the prefix's "url/" segment.
            // "_TITLE" is added only when the title is non-empty, while model and bgColor are
            // passed even when null.
            String url = getQueryValue(dataString, AppConfig.deepLinkPrefix + "url/", intent);
            String title = intent.getData().getQueryParameter("title");
            String model = intent.getData().getQueryParameter("model");
            String bgColor = intent.getData().getQueryParameter("bgcolor");

            Intent urlIntent = new Intent(context, LinkWebActivity.class);
            urlIntent.putExtra("_URL", url);
            urlIntent.putExtra("model", model);
            urlIntent.putExtra("bgColor", bgColor);
            if (!StringUtils.isEmpty(title)) {
                urlIntent.putExtra("_TITLE", title);
            }
            context.startActivity(urlIntent);
        } else if ("share".equals(host)) { //判断分享
            // Unlike handleShareIntent, this share branch has no login gate, keeps the url
            // undecoded, sets share_title and omits share_is_task.
            String model = intent.getData().getQueryParameter("model");
            String item = intent.getData().getQueryParameter("item");
            String shareImg = intent.getData().getQueryParameter("img");
            String text = intent.getData().getQueryParameter("intro");
            String url = intent.getData().getQueryParameter("url");
            String title = intent.getData().getQueryParameter("title");
            String stitle = intent.getData().getQueryParameter("stitle");
            String sintro = intent.getData().getQueryParameter("sintro");
            Map<String, String> params = new HashMap<>();
            params.put("share_text", text);
            params.put("share_title", title);
            params.put("share_url", url);
            params.put("share_image_url", shareImg);
            params.put("dialog_stitle", stitle);
            params.put("dialog_sintro", sintro);
            // Dismissing before the field is overwritten matters: once replaced, the old showing
            // dialog would no longer be reachable through moreDialog.
            if (moreDialog != null && moreDialog.isShowing()) {
                moreDialog.dismiss();
            }
            // Model "url" replaces any item parameter with the three default buttons. Model "adv"
            // uses item as given. Any other model, or an empty item, gives a dialog with no extra
            // buttons.
            if (!StringUtils.isEmpty(model) && "url".equals(model)) {
                item = "copyurl|refresh|browser";//默认显示这3个
            }
            if (!StringUtils.isEmpty(model) && ("adv".equals(model) || "url".equals(model))) {
                if (!StringUtils.isEmpty(item)) {
                    List<Integer> drawableList = new ArrayList<>();
                    List<String> stringList = new ArrayList<>();
                    // Item is a pipe-separated list of tags. Unknown tags are skipped, and a
                    // repeated tag yields a repeated button. For example, "refresh|foo|copyurl"
                    // gives two buttons, refresh then copy. The single-tag branch below matches
                    // the same three tags without splitting.
                    if (item.contains("|")) {
                        String[] itemList = item.split("\\|");
                        if (itemList != null && itemList.length > 0) {
                            for (String tag : itemList) {
                                if ("copyurl".equals(tag)) {
                                    drawableList.add(R.drawable.share_o_copy);
                                    stringList.add("复制");
                                } else if ("refresh".equals(tag)) {
                                    drawableList.add(R.drawable.share_o_refresh);
                                    stringList.add("刷新");
                                } else if ("browser".equals(tag)) {
                                    drawableList.add(R.drawable.share_o_ie_a);
                                    stringList.add("浏览器中打开");
                                }
                            }
                        }
                    } else {
                        if ("copyurl".equals(item)) {
                            drawableList.add(R.drawable.share_o_copy);
                            stringList.add("复制");
                        } else if ("refresh".equals(item)) {
                            drawableList.add(R.drawable.share_o_refresh);
                            stringList.add("刷新");
                        } else if ("browser".equals(item)) {
                            drawableList.add(R.drawable.share_o_ie_a);
                            stringList.add("浏览器中打开");
                        }
                    }
                    List<Map<String, Object>> list = new ArrayList<>();
                    // drawableList and stringList are filled in step, so index i pairs a label
                    // with its icon. Each button map uses the keys buttonName, buttonDrawable and
                    // onClickListener.
                    for (int listIndex = 0; listIndex < drawableList.size(); listIndex++) {
                        Map<String, Object> button = new HashMap<>();
                        button.put("buttonName", stringList.get(listIndex));
                        button.put("buttonDrawable", drawableList.get(listIndex));
                        // Final local copies let the anonymous listener capture the url and label.
                        final String finalUrl = url;
                        final String name = stringList.get(listIndex);
                        button.put("onClickListener", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if ("复制".equals(name)) {
                                    if (!StringUtils.isEmpty(finalUrl)) {
                                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                        cmb.setPrimaryClip(ClipData.newPlainText(null, finalUrl));
                                        CenterToast.getInstance(context).showText("内容复制成功");
                                    }
                                } else if ("刷新".equals(name)) {
                                    RxBus.getInstance().post(Event.create(30001, null));
                                } else if ("浏览器中打开".equals(name)) {
                                    if (!StringUtils.isEmpty(finalUrl) && (finalUrl.startsWith("http://") || finalUrl.startsWith("https://"))) {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(finalUrl));
                                        context.startActivity(intent);
                                    }
                                }
                                // Runs after any button's action, including a copy or browser
                                // action that did nothing.
                                moreDialog.dismiss();
                            }
                        });
                        list.add(button);
                    }

                    moreDialog = new MoreDialog(context, params, list);
                } else {
                    moreDialog = new MoreDialog(context, params, null);
                }
            } else {
                moreDialog = new MoreDialog(context, params, null);
            }
            // Every path through the share branch reaches this line with a newly created dialog.
            moreDialog.show();
        } else if ("search".equals(host)) { //判断search跳转
            // All four search parameters pass through as string extras, any of which may be null.
            String key = intent.getData().getQueryParameter("key");
            String type = intent.getData().getQueryParameter("type");
            String showKb = intent.getData().getQueryParameter("showkb");
            String km = intent.getData().getQueryParameter("km");
            Intent searchIntent = new Intent(context, SearchActivity.class);
            searchIntent.putExtra("key", key);
            searchIntent.putExtra("type", type);
            searchIntent.putExtra("showkb", showKb);
            searchIntent.putExtra("km", km);
            context.startActivity(searchIntent);
        } else if ("toutiao".equals(host)) {
            String code = intent.getData().getQueryParameter("code");
            String type = intent.getData().getQueryParameter("type");
            // MainActivity starts with "extra_type" only when "type" is non-empty; otherwise this
            // host does nothing.
            if (!StringUtils.isEmpty(type)) {
                Intent main = new Intent(context, MainActivity.class);
                main.putExtra("extra_type", type);
                context.startActivity(main);
            }
        }
    }

    /**
     * True only when "result" is present, not JSON null, and its string value equals "success"
     * exactly, case-sensitively. A null object gives false. A "result" holding a JSON object or
     * array makes Gson's getAsString throw.
     */
    public static boolean isSuccess(JsonObject contentObj) {
        return contentObj != null && contentObj.has("result")
                && !contentObj.get("result").isJsonNull()
                && TextUtils.equals("success", contentObj.get("result").getAsString());
    }

    /**
     * open the url
     *
     * @param context    Context
     * @param originLink String
     */
    public static void openLink(Context context, String originLink) {
        // Passes an empty third argument, so links take the same dispatch as openLinkOrBrowser.
        openLinkOrBrowser(context, originLink, "");
    }

    /**
     * open the url
     *
     * @param context    Context
     * @param originLink String
     */
    public static void openLinkOrBrowser(Context context, String originLink, String url) {
        String newLink = replaceBaseUrl(originLink);
        if (StringUtils.isEmpty(newLink)) return;
        if (newLink.startsWith("http://") || newLink.startsWith("https://")) {
            LinkWebActivity.start(context, newLink);
        } else if (isAppScheme(newLink)) {
            // 直接处理
            Intent intent = null;
            try {
                // URI_INTENT_SCHEME parsing turns the link into an Intent whose data is the link
                // itself. On a syntax error the intent stays null, and handleIntent returns
                // without acting.
                intent = Intent.parseUri(newLink, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
            }
            handleIntent(context, intent);
        } else if (newLink.startsWith("appshare://")) {
            // a share link opens the share menu, as it does from a page
            handleShareIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(newLink)));
        } else {
            try {
                // The fallback parses originLink, not the rewritten link. Any exception, such as
                // no activity able to view the Uri, is swallowed, so an unhandled link does
                // nothing.
                Uri uri = Uri.parse(originLink);
                // 系统默认打开外部浏览器
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The match is a case-sensitive prefix test against either configured value. Null or empty
     * input is false.
     */
    public static boolean isAppScheme(String fullUrl) {
        if (StringUtils.isEmpty(fullUrl)) {
            return false;
        }
        // app 的 scheme 与 外链的 scheme 设置的不相等时，这里不能只判断 app 的 scheme
        return fullUrl.startsWith(AppConfig.appScheme)
                || fullUrl.startsWith(AppConfig.deepLinkPrefix);
    }

    public static void handleShareIntent(Context context, Intent intent) {
        // The intent itself must be non-null, because getData is called on it directly.
        if (intent.getData() == null) {
            return;
        }
        String scheme = intent.getScheme();
        String host = intent.getData().getHost();
        String dataString = intent.getDataString();
        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(host)) {
            return;
        }
        scheme = scheme.toLowerCase();
        host = host.toLowerCase();
        // Only the "share" host is acted on; every other host is logged and ignored.
        LogUtil.d("scheme", "host:" + host);
        //判断分享
        if ("share".equals(host)) {
            // With login=y, in any letter case, a signed-out user goes to the login screen
            // carrying the whole link in "extra_url" and no dialog is shown. This gate checks only
            // UserSession, not the saved preferences used in handleIntent.
            String login = intent.getData().getQueryParameter("login");//判断是否需要登录来访问页面
            if ("y".equalsIgnoreCase(login)) {
                if (!UserSession.isLoggedIn()) {
                    Intent loginIntent = new Intent(context, NewLoginActivity.class);
                    loginIntent.putExtra("extra_url", dataString);
                    context.startActivity(loginIntent);
                    return;
                }
            }

            String model = intent.getData().getQueryParameter("model");
            String item = intent.getData().getQueryParameter("item");
            String shareImg = intent.getData().getQueryParameter("img");
            String text = intent.getData().getQueryParameter("intro");
            String url = intent.getData().getQueryParameter("url");

            try {
                // The url is URL-decoded as UTF-8, then {sqh} and {photo} placeholders, in any
                // letter case, are replaced with session values. quoteReplacement keeps "$" and
                // "\" in those values literal. For example, "a%3Fu%3D%7Bsqh%7D" decodes to
                // "a?u={sqh}" and becomes "a?u=123" when sqh is "123". Any exception is swallowed
                // and leaves url at the last completed step. A missing url stays null, and a null
                // sqh or photo leaves the placeholders unreplaced.
                url = new String(url.getBytes(), "UTF-8");
                url = URLDecoder.decode(url, "UTF-8");
                String sqh = UserSession.getSqh();
                String photo = UserSession.getPhoto();
                url = url.replaceAll("(?i)\\{sqh\\}", Matcher.quoteReplacement(sqh))
                        .replaceAll("(?i)\\{photo\\}", Matcher.quoteReplacement(photo));
            } catch (Exception e) {
            }

            String stitle = intent.getData().getQueryParameter("stitle");
            String sintro = intent.getData().getQueryParameter("sintro");
            Map<String, String> params = new HashMap<>();
            params.put("share_text", text);//分享正文
            params.put("share_url", url);//分享链接
            params.put("share_image_url", shareImg);//分享图片url
            params.put("dialog_stitle", stitle);//弹出框标题
            params.put("dialog_sintro", sintro);//弹出框内容
            // Unlike the handleIntent share branch, this path adds share_is_task "1" and sends no
            // share_title.
            params.put("share_is_task", "1");
            if (moreDialog != null && moreDialog.isShowing()) {
                moreDialog.dismiss();
            }
            // Only model "adv" builds extra buttons here; model "url" gets no default buttons,
            // unlike in handleIntent.
            if (!StringUtils.isEmpty(model) && "adv".equals(model)) {
                if (!StringUtils.isEmpty(item)) {
                    List<Integer> drawableList = new ArrayList<>();
                    List<String> stringList = new ArrayList<>();
                    // Tag parsing matches the handleIntent share branch: pipe-separated tags,
                    // unknown tags skipped, repeated tags repeated.
                    if (item.contains("|")) {
                        String[] itemList = item.split("\\|");
                        if (itemList != null && itemList.length > 0) {
                            for (String tag : itemList) {
                                if ("copyurl".equals(tag)) {
                                    drawableList.add(R.drawable.share_o_copy);
                                    stringList.add("复制");
                                } else if ("refresh".equals(tag)) {
                                    drawableList.add(R.drawable.share_o_refresh);
                                    stringList.add("刷新");
                                } else if ("browser".equals(tag)) {
                                    drawableList.add(R.drawable.share_o_ie_a);
                                    stringList.add("浏览器中打开");
                                }
                            }
                        }
                    } else {
                        if ("copyurl".equals(item)) {
                            drawableList.add(R.drawable.share_o_copy);
                            stringList.add("复制");
                        } else if ("refresh".equals(item)) {
                            drawableList.add(R.drawable.share_o_refresh);
                            stringList.add("刷新");
                        } else if ("browser".equals(item)) {
                            drawableList.add(R.drawable.share_o_ie_a);
                            stringList.add("浏览器中打开");
                        }
                    }
                    List<Map<String, Object>> list = new ArrayList<>();
                    // Labels and icons share an index, as in handleIntent. Each listener captures
                    // the decoded url with placeholders already replaced.
                    for (int listIndex = 0; listIndex < drawableList.size(); listIndex++) {
                        Map<String, Object> button = new HashMap<>();
                        button.put("buttonName", stringList.get(listIndex));
                        button.put("buttonDrawable", drawableList.get(listIndex));
                        final String finalUrl = url;
                        final String name = stringList.get(listIndex);
                        button.put("onClickListener", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if ("复制".equals(name)) {
                                    if (!StringUtils.isEmpty(finalUrl)) {
                                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                        cmb.setPrimaryClip(ClipData.newPlainText(null, finalUrl));
                                        CenterToast.getInstance(context).showText("内容复制成功");
                                    }
                                } else if ("刷新".equals(name)) {
                                    RxBus.getInstance().post(Event.create(30001, null));
                                } else if ("浏览器中打开".equals(name)) {
                                    if (!StringUtils.isEmpty(finalUrl) && (finalUrl.startsWith("http://") || finalUrl.startsWith("https://"))) {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(finalUrl));
                                        context.startActivity(intent);
                                    }
                                }
                                // Dismisses whatever dialog the static field holds at click time.
                                moreDialog.dismiss();
                            }
                        });
                        list.add(button);
                    }

                    moreDialog = new MoreDialog(context, params, list);
                } else {
                    moreDialog = new MoreDialog(context, params, null);
                }
            } else {
                moreDialog = new MoreDialog(context, params, null);
            }
            // Reached on every path that passed the login gate.
            moreDialog.show();
        }
    }

    /**
     * build the app info
     *
     * @param key key of the parameter configuration
     */
    public static String buildAppInfo(String key) {
        // With an empty type, the info type comes from the key's configured entry or falls back to
        // "adv".
        return buildAppInfo("", key);
    }

    /**
     * The info types are nested tiers. "easy" adds identity fields, "base" adds screen, network
     * and profile fields, and "adv" adds device, operator and account fields. "free" starts from
     * the full adv set and keeps only the names listed for the key. For example, "base" gives
     * imei, os, appCode and appVersion, plus wlan, screen size, osVersion, appName and four
     * profile fields. An unrecognised type encodes an empty map.
     */
    public static String buildAppInfo(String type, String key) {
        String brand = Build.BRAND;
        String osVersion = Build.VERSION.RELEASE;
        String imei = CommonUtil.getDeviceId(GarmetroApplication.getInstance());
        String deviceName = Build.MODEL;
        String model = Build.MODEL;
        String subscriberId = "";
        // The subscriber id is read only when READ_PHONE_STATE is granted; otherwise it stays
        // empty and the operator stays "0".
        TelephonyManager telephonyManager = (TelephonyManager) GarmetroApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        //判断运营商
        if (PermissionUtil.hasPermissions(Manifest.permission.READ_PHONE_STATE)) {
            subscriberId = telephonyManager.getSubscriberId();
        }
        String operator = "0";//0是未知 ,46000表示移动用户 ,46001表示联通用户
        // Prefix groups collapse to three codes: 46000, 46002 and 46007 give "46000", 46001 and
        // 46006 give "46001", and 46003 gives "46003". A null id or any other prefix keeps "0".
        // For example, an id starting "46007" yields "46000".
        if (subscriberId != null) {
            if (subscriberId.startsWith("46000") || subscriberId.startsWith("46002") || subscriberId.startsWith("46007")) {
                //中国移动
                operator = "46000";
            } else if (subscriberId.startsWith("46001") || subscriberId.startsWith("46006")) {
                //中国联通
                operator = "46001";
            } else if (subscriberId.startsWith("46003")) {
                //中国电信
                operator = "46003";
            }
        }
        String appName = GarmetroApplication.getInstance().getString(R.string.app_name);
        String appVersion = AppConfig.versionName;
        String appCode = AppConfig.packageName;
        String userRealName = "";
        String userMobileTel = "";
        String userSQH = "";
        String userSQHKEY = "";
        String userUserName = "";
        String userUserNameKEY = "";
        String userNickName = "";
        String userSex = "";
        String userAge = "";
        String userPhoto = "";
        // Signed out, every user field stays "", so the profile and account entries below hold
        // empty values rather than being left out.
        if (UserSession.isLoggedIn()) {
            UserInfo userInfo = UserSession.getCurrentUser();
            userSQH = userInfo.getSQH();
            userSQHKEY = userInfo.getSQHKEY();
            userUserName = userInfo.getUserName();
            userUserNameKEY = userInfo.getUserNameKEY();
            userNickName = userInfo.getNickName();
            userSex = userInfo.getSex();
            userPhoto = userInfo.getPhoto();
            userRealName = userInfo.getRealName();
            userMobileTel = userInfo.getMobileTel();
            // The age is computed from a birthday parsed with the pattern yyyy-MM-dd and turned
            // into a string by concatenation.
            userAge = "" + DateUtils.getAge(DateUtils.parseDate(userInfo.getBirthDay(), "yyyy-MM-dd"));
        }
        String wlan = NetworkUtils.getWlan();
        Map<String, Object> map = new HashMap<>();
        String infoType = "";
        //优先使用传入的 type，其次是 key 对应的配置，都没有时使用 adv
        if (StringUtils.isEmpty(type)) {
            // An explicit type wins over the key's configured type; an empty result from both
            // falls back to "adv".
            infoType = AppConfig.appInfoTypes.get(key);
        } else {
            infoType = type;
        }
        if (StringUtils.isEmpty(infoType)) {
            infoType = "adv";
        }
        // Each block tests a set of types, so a wider type collects the fields of every narrower
        // tier as well.
        if ("easy".equals(infoType) || "base".equals(infoType) || "adv".equals(infoType) || "free".equals(infoType)) {
            map.put("imei", imei);
            map.put("os", "android");
            map.put("appCode", appCode);
            map.put("appVersion", appVersion);
        }
        if ("base".equals(infoType) || "adv".equals(infoType) || "free".equals(infoType)) {
            map.put("wlan", wlan);
            map.put("screenHeight", "" + AppConfig.screenHeight);
            map.put("screenWidth", "" + AppConfig.screenWidth);
            map.put("osVersion", osVersion);
            map.put("appName", appName);
            map.put("userNickName", StringUtils.toSafeString(userNickName));
            map.put("userSex", StringUtils.toSafeString(userSex));
            map.put("userAge", StringUtils.toSafeString(userAge));
            map.put("userPhoto", StringUtils.toSafeString(userPhoto));
        }
        if ("adv".equals(infoType) || "free".equals(infoType)) {
            map.put("brand", brand);
            map.put("deviceName", deviceName);
            map.put("model", model);
            map.put("channelName", AppConfig.channel);
            map.put("operator", operator);
            map.put("userSQH", StringUtils.toSafeString(userSQH));
            map.put("userSQHKEY", StringUtils.toSafeString(userSQHKEY));
            map.put("userUserName", StringUtils.toSafeString(userUserName));
            map.put("userUserNameKEY", StringUtils.toSafeString(userUserNameKEY));
            map.put("userRealName", StringUtils.toSafeString(userRealName));
            map.put("userMobileTel", StringUtils.toSafeString(userMobileTel));
        }
        Map<String, Object> stringMap = new HashMap<>();
        String paramsJson = "";
        // The key's cached entry lists field names separated by commas or pipes; commas become
        // pipes before the split. idfa, idfv and userToken are skipped, and a listed name not in
        // the map is stored with a null value. For example, "imei,brand|foo" keeps imei, brand and
        // foo (null). With no cached entry, the result is an empty map.
        if ("free".equals(infoType)) {
            if (AppConfig.stringCacheMap.get(key) != null) {
                String string = AppConfig.stringCacheMap.get(key);
                string = string.replace(",", "|");
                List<String> strings = Arrays.asList(string.split("\\|"));
                for (String str : strings) {
                    //跳过 idfa、idfv、userToken 字段
                    if ("idfa".equals(str) || "idfv".equals(str) || "userToken".equals(str)) {
                        continue;
                    }
                    stringMap.put(str, map.get(str));
                }
            }
            paramsJson = JsonUtils.toJson(stringMap);
        } else {
            paramsJson = JsonUtils.toJson(map);
        }
        String strParams = "";
        try {
            // The JSON is encoded as UTF-8 bytes and then Base64. If the encoding step throws, the
            // method returns "".
            strParams = CryptoUtils.encodeBase64(paramsJson.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strParams;
    }
}
