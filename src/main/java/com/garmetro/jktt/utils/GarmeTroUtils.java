/*
 * Static helpers that turn app links and stored text into navigation, share dialogs and encoded
 * payloads. Copywriter text is parsed once from an XML asset into Variable.COPYWRITER_DATA, and
 * getCopywriter reads from that map. A link given to doGarmetroUrlClick is first passed through
 * handleScheme. Web links then open in LinkWebActivity, app-scheme links are parsed into an Intent
 * and dispatched by host in schemeStartActivity, and anything else goes to the system. Both share
 * handlers build a MoreDialog from query parameters and keep it in one static field. getAppInfo
 * gathers device and user fields into a tiered map and returns it as Base64 of its JSON.
 */
package com.garmetro.jktt.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.garmetro.jktt.R;
import com.garmetro.jktt.GarmetroApplication;
import com.garmetro.jktt.activity.MainActivity;
import com.garmetro.jktt.bean.UserInfo;
import com.garmetro.jktt.common.UserInfoDefault;
import com.garmetro.jktt.common.Variable;
import com.garmetro.jktt.login.activity.NewLoginActivity;
import com.garmetro.jktt.search.activity.SearchActivity;
import com.garmetro.jktt.setting.activity.FeedbackActivity;
import com.garmetro.jktt.web.LinkWebActivity;
import com.garmetro.jktt.widget.MoreDialog;
import com.garmetro.mylibrary.file.SharedUtil;
import com.garmetro.mylibrary.rx.RxBean;
import com.garmetro.mylibrary.rx.RxBus;
import com.garmetro.mylibrary.utils.AppToolUtils;
import com.garmetro.mylibrary.utils.SecretUtils;
import com.garmetro.mylibrary.utils.StringUtils;
import com.garmetro.mylibrary.utils.TimeUtils;
import com.garmetro.mylibrary.widget.CustomToast;
import com.sina.weibo.sdk.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Every member is static, so the only state kept between calls is the shared dialog reference
 * below.
 */
public class GarmeTroUtils {

    /**
     * Written by both share handlers and read by the button listeners they create. A new share
     * link replaces it, and each listener dismisses whatever dialog this field points to when it
     * is clicked.
     */
    private static MoreDialog mShareDialog;
    private static final String DUIBA_SCHEME_URL = "api.sample.example/v1/integral/?act=login";

    /**
     * getCopywriter looks keys up in the map stored here, so this needs to run before copywriter
     * text is wanted.
     */
    public static void initCopywriterData(Context context) {
        Variable.COPYWRITER_DATA = getAssetsXMLData(context, "msg/appTipMsg.xml");
    }

    /**
     * Collects every element named item, at any depth, into a map from its key attribute to its
     * text. For example, <item key="a">Hi</item> gives {"a"="Hi"}. A later item with the same key
     * overwrites an earlier one. Nothing is thrown: an empty path, a missing asset or a parse
     * error returns whatever was gathered so far, which may be an empty map.
     */
    public static Map<String, String> getAssetsXMLData(Context context, String path) {
        Map<String, String> map = new HashMap<>();
        if (StringUtils.isEmpty(path)) {
            return map;
        }
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // When the asset could not be opened, the stream is still null and the empty map is
        // returned without parsing.
        if (inputStream != null) {
            XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
            try {
                parser.setInput(inputStream, "utf-8");//设置输入流 并指明编码方式

                // The loop is driven by event type. For an item, nextText consumes the text and
                // stops on its end tag, and the next() call below then steps past that end tag.
                while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                    if (parser.getEventType() == XmlPullParser.START_TAG) {
                        if (parser.getName().equals("item")) {
                            // A null namespace matches a plain key attribute. nextText throws if
                            // the item holds child tags, and the catch below then ends parsing,
                            // keeping the items read before it.
                            map.put(parser.getAttributeValue(null, "key"), parser.nextText());
                        }
                    }
                    parser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Builds a throwaway WebView on the application context only to read the platform's default
     * user agent string into Variable.USER_AGENT. The view is then destroyed. Any exception is
     * printed and USER_AGENT is left as it was.
     */
    public static void initSystemUserAgent() {
        try {
            WebView webview = new WebView(GarmetroApplication.getApplication());
            webview.layout(0, 0, 0, 0);
            WebSettings settings = webview.getSettings();
            Variable.USER_AGENT = settings.getUserAgentString();
            webview.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String handleScheme(String url) {
        if (!StringUtils.isEmpty(url)) {
            if (!TextUtils.equals(Variable.GLOBAL_SCHEME_TAG, Variable.CURRENT_SCHEME_TAG)) {
                if (url.contains(Variable.GLOBAL_SCHEME_TAG)) {
                    url = url.replace(Variable.GLOBAL_SCHEME_TAG, Variable.CURRENT_SCHEME_TAG);
                }
            }
        }
        return url;
    }

    //获取URL地址
    public static String getURL(String uriString, String prefix, Intent intent) {
        //兼容URL中传了参数v但是值为空的问题
        String result = intent.getData().getQueryParameter("v");
        if (TextUtils.isEmpty(result)) {
            if (uriString != null && !uriString.equals(prefix)) {
                result = uriString.replace(prefix, "");
            }
        }
        return result;
    }

    /**
     * 获取Scheme跳转Activity
     */
    public static void schemeStartActivity(final Context context, Intent intent) {
        // Dispatches an app-scheme Intent by its host, lower-cased, to one of login, feedback,
        // url, share, search or toutiao. Any other host does nothing, and so does a null intent,
        // null data, or an empty scheme or host. Query values are passed on as string extras, and
        // they are null when a parameter is missing.
        if (intent == null || intent.getData() == null) {
            return;
        }
        final String url = intent.getDataString();
        final String scheme = intent.getScheme();
        final String host = intent.getData().getHost();
        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(host)) {
            return;
        }
        scheme.toLowerCase();
        String key = host.toLowerCase();
        Map<String, String> params = new HashMap<>();
        Uri uri = intent.getData();
        //获取所有参数名
        Set<String> paramsName = uri.getQueryParameterNames();
        for (String paramName : paramsName) {
            params.put(paramName, uri.getQueryParameter(paramName));
        }
        //先定义一些公用的参数
        String url_linshi = "";
        // For login, v is the destination. A user counts as signed in if the login flag is set, or
        // if current_user and current_user_sqhkey are both stored, non-empty and not "0". A
        // signed-in user goes straight to v through doGarmetroUrlClick, which does nothing when v
        // is empty. Anyone else is sent to NewLoginActivity, with v carried as extra_url.
        if ("login".equals(key)) {
            //如果是登录状态，直接判断是否为跳转地址，如果是则直接加载，没有地址则跳转主页
            url_linshi = intent.getData().getQueryParameter("v");
            if (UserInfoDefault.isLoginFlag()) {
                // url_linshi为空，直接跳转首页
                doGarmetroUrlClick(context, url_linshi);
            } else {
                String sqhStr = SharedUtil.getString(GarmetroApplication.getApplication(), "current_user");
                String sqhkeyStr = SharedUtil.getString(GarmetroApplication.getApplication(), "current_user_sqhkey");
                // A stored "0" is treated the same as an empty value, so either one sends the user
                // to the login screen.
                if (!StringUtils.isEmpty(sqhStr) && !"0".equals(sqhStr) && !StringUtils.isEmpty(sqhkeyStr) && !"0".equals(sqhkeyStr)) {
                    // url_linshi为空，直接跳转首页
                    doGarmetroUrlClick(context, url_linshi);
                } else {
                    Intent intentLogin = new Intent(context, NewLoginActivity.class);
                    intentLogin.putExtra("extra_url", url_linshi);
                    context.startActivity(intentLogin);
                }
            }
        } else if ("feedback".equals(key)) {
            //意见反馈页
            String extra = intent.getData().getQueryParameter("extra");
            Intent jumpFeedbackIntent = new Intent(context, FeedbackActivity.class);
            jumpFeedbackIntent.putExtra(FeedbackActivity.EXTRA_DATA, extra);
            context.startActivity(jumpFeedbackIntent);
        } else if ("url".equals(key)) {
            //打开指定连接activity
            String junmUrl = getURL(url, Variable.CURRENT_SCHEME_TAG + "url/", intent);
            String junmTitle = intent.getData().getQueryParameter("title");
            String junmModel = intent.getData().getQueryParameter("model");
            //web页面背景色
            String junmbgcolor = intent.getData().getQueryParameter("bgcolor");
            Intent mIntent = new Intent(context, LinkWebActivity.class);
            mIntent.putExtra("_URL", junmUrl);
            mIntent.putExtra("model", junmModel);
            mIntent.putExtra("bgColor", junmbgcolor);
            // _TITLE is only put when non-empty, so LinkWebActivity sees no title extra at all
            // rather than an empty one.
            if (!StringUtils.isEmpty(junmTitle)) {
                mIntent.putExtra("_TITLE", junmTitle);
            }
            context.startActivity(mIntent);
        } else if ("share".equals(key)) {
            //分享功能
            final String model = intent.getData().getQueryParameter("model");
            final String item = intent.getData().getQueryParameter("item");
            String img = intent.getData().getQueryParameter("img");
            String intro = intent.getData().getQueryParameter("intro");
            final String copyUrl = intent.getData().getQueryParameter("url");
            String title = intent.getData().getQueryParameter("title");

            String stitle = intent.getData().getQueryParameter("stitle");
            String sintro = intent.getData().getQueryParameter("sintro");

            //选项所要的
            Map<String, String> shareInfo = new HashMap<>();
            shareInfo.put("share_text", intro);
            shareInfo.put("share_title", title);
            shareInfo.put("share_url", copyUrl);
            shareInfo.put("share_image_url", img);
            shareInfo.put("dialog_stitle", stitle);
            shareInfo.put("dialog_sintro", sintro);

            // Any dialog still showing from an earlier share link is closed before the field is
            // overwritten. This way a later dialog does not stack on top of a visible one.
            if (mShareDialog != null) {
                if (mShareDialog.isShowing()) {
                    mShareDialog.dismiss();
                }
            }
            // model=url 时使用固定的按钮项
            String painItem = item;
            // When model is url, the item parameter is ignored and three fixed buttons are used.
            // When model is adv, item is used as given. Any other or missing model gets a dialog
            // with no extra options.
            if (!StringUtils.isEmpty(model) && "url".equals(model)) {
                painItem = "copyurl|refresh|browser";//复制，刷新，浏览器中打开
            }
            if (!StringUtils.isEmpty(model) && ("adv".equals(model) || "url".equals(model))) {
                List<Integer> imageIds = new ArrayList<>();
                List<String> names = new ArrayList<>();
                // Tags are split on "|" and kept in the order written. Unknown tags are dropped,
                // so "browser|x|copyurl" yields a browser button and then a copy button. A string
                // with no "|" is matched as one whole tag.
                if (!StringUtils.isEmpty(painItem)) {
                    boolean hasPipe = painItem.contains("|");
                    if (hasPipe) {
                        // split takes a regular expression, and "|" alone would mean alternation,
                        // so it is escaped.
                        String[] button = painItem.split("\\|");//正则表达式要多加一个斜杠
                        if (button != null && button.length > 0) {
                            for (String tag : button) {
                                if ("copyurl".equals(tag)) {
                                    imageIds.add(R.drawable.share_o_copy);
                                    names.add("复制");
                                } else if ("refresh".equals(tag)) {
                                    imageIds.add(R.drawable.share_o_refresh);
                                    names.add("刷新");
                                } else if ("browser".equals(tag)) {
                                    imageIds.add(R.drawable.share_o_ie_a);
                                    names.add("浏览器中打开");
                                }
                            }
                        }
                    } else {
                        if ("copyurl".equals(painItem)) {
                            imageIds.add(R.drawable.share_o_copy);
                            names.add("复制");
                        } else if ("refresh".equals(painItem)) {
                            imageIds.add(R.drawable.share_o_refresh);
                            names.add("刷新");
                        } else if ("browser".equals(painItem)) {
                            imageIds.add(R.drawable.share_o_ie_a);
                            names.add("浏览器中打开");
                        }
                    }
                }
                // A non-empty item whose tags all fail to match, such as "foo", still passes an
                // empty list here rather than null.
                if (!StringUtils.isEmpty(painItem)) {
                    List<Map<String, Object>> moreOptionsList = new ArrayList<>();
                    for (int i = 0; i < imageIds.size(); i++) {
                        // Each option is a map under the keys buttonName, buttonDrawable and
                        // onClickListener, in the same order as the two lists built above.
                        Map<String, Object> item2 = new HashMap<>();
                        item2.put("buttonName", names.get(i));
                        item2.put("buttonDrawable", imageIds.get(i));
                        // The listener branches on this captured label. The labels used here must
                        // therefore match those added for each tag, or the button does nothing but
                        // dismiss.
                        final String btnName = names.get(i);
                        item2.put("onClickListener", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if ("复制".equals(btnName)) {
                                    // Copy does nothing when the url parameter is empty. Otherwise
                                    // it puts the link on the clipboard as plain text and shows a
                                    // toast.
                                    if (!StringUtils.isEmpty(copyUrl)) {
                                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                        ClipData mClipData = ClipData.newPlainText(null, copyUrl);
                                        cmb.setPrimaryClip(mClipData);
                                        CustomToast.getInstance(context).showToast("内容复制成功");
                                    }
                                } else if ("刷新".equals(btnName)) {
                                    // Refresh only posts an RxBean with code 30001 on the default
                                    // RxBus. Whatever subscribes to that code does the actual
                                    // work.
                                    RxBus.getDefault().post(RxBean.instance(30001, null));
                                } else if ("浏览器中打开".equals(btnName)) {
                                    if (!StringUtils.isEmpty(copyUrl)) {
                                        // Only http and https links are handed to ACTION_VIEW. Any
                                        // other scheme is ignored without feedback.
                                        if (copyUrl.startsWith("http://") || copyUrl.startsWith("https://")) {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(copyUrl));
                                            context.startActivity(intent);
                                        }
                                    }
                                }
                                // Every button closes the dialog after its action, through the
                                // shared static field.
                                mShareDialog.dismiss();
                            }
                        });
                        moreOptionsList.add(item2);
                    }
                    mShareDialog = new MoreDialog(context, shareInfo, moreOptionsList);
                } else {
                    mShareDialog = new MoreDialog(context, shareInfo, null);
                }
            } else {
                mShareDialog = new MoreDialog(context, shareInfo, null);
            }
            // Shows whichever of the three dialog variants was built above.
            mShareDialog.show();
        } else if ("search".equals(key)) {
            //搜索默认展示页
            //key :搜索关键字
            String jumpKey = intent.getData().getQueryParameter("key");
            //type:搜索类型
            String jumpType = intent.getData().getQueryParameter("type");
            //showkb:控制最末尾悬浮按钮显隐
            String showkb = intent.getData().getQueryParameter("showkb");
            String km = intent.getData().getQueryParameter("km");
            Intent mIntent = new Intent(context, SearchActivity.class);
            mIntent.putExtra("key", jumpKey);
            mIntent.putExtra("type", jumpType);
            mIntent.putExtra("showkb", showkb);
            mIntent.putExtra("km", km);
            context.startActivity(mIntent);
        } else if ("toutiao".equals(key)) {
            String code = intent.getData().getQueryParameter("code");
            String type = intent.getData().getQueryParameter("type");
            // MainActivity is opened only when type is non-empty, carrying it as extra_type.
            // Without type, this host does nothing.
            if (!StringUtils.isEmpty(type)) {
                Intent intent2 = new Intent(context, MainActivity.class);
                intent2.putExtra("extra_type", type);
                context.startActivity(intent2);
            }
        }
    }

    /**
     * Returns "" when the map is null or lacks the key. Literal backslash-n pairs in the stored
     * text become real line breaks, so the asset text a\nb comes back as two lines.
     */
    public static String getCopywriter(String key) {
        String value = "";
        if (Variable.COPYWRITER_DATA != null && Variable.COPYWRITER_DATA.containsKey(key)) {
            value = Variable.COPYWRITER_DATA.get(key);
            value = value.replace("\\n", "\n");
        }
        return value;
    }

    /**
     * True only for a non-null object whose result member exists, is not JSON null, and reads
     * exactly "success". Any other string, a missing member or null gives false.
     */
    public static boolean isSuccessful(JsonObject result) {
        return result != null
                && result.has("result")
                && !result.get("result").isJsonNull()
                && TextUtils.equals("success", result.get("result").getAsString());
    }

    /**
     * Same routing with an empty third argument.
     */
    public static void doGarmetroUrlClick(Context context, String url) {
        doGarmetroUrlClick(context, url, "");
    }

    public static void doGarmetroUrlClick(Context context, String url, String rewardTel) {
        // Routing order matters. First the scheme is rewritten. Empty links are then dropped, and
        // http or https opens in LinkWebActivity. Links starting with either scheme tag are
        // dispatched in-app. Anything else, such as a tel: link, is offered to the system through
        // ACTION_VIEW.
        String schemeUrl = handleScheme(url);
        if (StringUtils.isEmpty(schemeUrl)) {
            //不做任何操作
        } else if (schemeUrl.startsWith("http://") || schemeUrl.startsWith("https://")) {
            LinkWebActivity.start(context, schemeUrl);
        } else if (isScheme(schemeUrl)) {
            Intent intent = null;
            try {
                // URI_INTENT_SCHEME turns the link into an Intent whose data is the link itself.
                // On a syntax error the intent stays null, and schemeStartActivity returns at its
                // null check.
                intent = Intent.parseUri(schemeUrl, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
            }
            schemeStartActivity(context, intent);
        } else {//走系统App
            try {
                // This fallback parses the url argument as passed in. Any exception from parsing
                // or starting an activity, such as no app handling the link, is swallowed.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } catch (Exception e) {

            }
        }
    }

    /**
     * 判断是否为Scheme地址
     */
    public static boolean isScheme(String url) {
        // Returns true when the link starts with either the global or the current tag, and false
        // for empty input. In doGarmetroUrlClick, handleScheme has usually already turned the
        // global tag into the current one.
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        if (url.startsWith(Variable.GLOBAL_SCHEME_TAG) || url.startsWith(Variable.CURRENT_SCHEME_TAG)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 处理任务分享的Scheme跳转
     */
    public static void schemeTaskStartActivity(Context context, Intent intent) {
        // Task-share entry point that handles only the share host and ignores every other host. If
        // login=y, in any case, and the user is not signed in, the whole link goes to
        // NewLoginActivity as extra_url. Otherwise it builds a share dialog like
        // schemeStartActivity does, with three differences: the url is decoded and personalised,
        // the share is marked as a task, and only model=adv adds extra buttons.
        if (intent.getData() == null) {
            return;
        }
        String scheme = intent.getScheme();
        String key = intent.getData().getHost();
        String url = intent.getDataString();
        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(key)) {
            return;
        }
        scheme.toLowerCase();
        key = key.toLowerCase();

        LogUtil.d("scheme", "host:" + key);

        if ("share".equals(key)) {
            //分享功能
            String islogin = intent.getData().getQueryParameter("login");
            if ("y".equalsIgnoreCase(islogin) && !UserInfoDefault.isLoginFlag()) {
                Intent intentLogin = new Intent(context, NewLoginActivity.class);
                intentLogin.putExtra("extra_url", url);
                context.startActivity(intentLogin);
            } else {
                final String model = intent.getData().getQueryParameter("model");
                final String item = intent.getData().getQueryParameter("item");
                String img = intent.getData().getQueryParameter("img");
                String intro = intent.getData().getQueryParameter("intro");
                String tmpurl = intent.getData().getQueryParameter("url");

                //对分享链接解码并替换其中的用户参数
                try {
                    tmpurl = new String(tmpurl.getBytes(), "UTF-8");
                    // URL decoding turns %XX escapes into characters and "+" into a space, so
                    // "a%3Fb+c" becomes "a?b c".
                    tmpurl = URLDecoder.decode(tmpurl, "UTF-8");
                    String sqh = UserInfoDefault.getSQH();
                    String photo = UserInfoDefault.getPhoto();
                    //标签不分大小写 {SQH},{Photo}
                    tmpurl = tmpurl.replaceAll("(?i)\\{sqh\\}", Matcher.quoteReplacement(sqh))
                            .replaceAll("(?i)\\{photo\\}", Matcher.quoteReplacement(photo));
                } catch (Exception e) {
                }

                // A final copy is needed so the button listeners below can capture the processed
                // link.
                final String copyUrl = tmpurl;

                String stitle = intent.getData().getQueryParameter("stitle");
                String sintro = intent.getData().getQueryParameter("sintro");

                //选项所要的
                Map<String, String> shareInfo = new HashMap<>();
                // No share_title is put here, unlike the dialog built in schemeStartActivity.
                shareInfo.put("share_text", intro);
                shareInfo.put("share_url", copyUrl);
                shareInfo.put("share_image_url", img);
                shareInfo.put("dialog_stitle", stitle);
                shareInfo.put("dialog_sintro", sintro);

                //标记本次分享来自任务
                shareInfo.put("share_is_task", "1");
                if (mShareDialog != null) {
                    if (mShareDialog.isShowing()) {
                        mShareDialog.dismiss();
                    }
                }
                // Only adv adds buttons here; model=url gets no fixed button set in this handler.
                if (!StringUtils.isEmpty(model) && "adv".equals(model)) {
                    List<Integer> imageIds = new ArrayList<>();
                    List<String> names = new ArrayList<>();
                    if (!StringUtils.isEmpty(item)) {
                        // Splitting and tag matching work as in schemeStartActivity: the order is
                        // kept and unknown tags are dropped.
                        boolean hasPipe = item.contains("|");
                        if (hasPipe) {
                            String[] button = item.split("\\|");//正则表达式要多加一个斜杠
                            if (button != null && button.length > 0) {
                                for (String tag : button) {
                                    if ("copyurl".equals(tag)) {
                                        imageIds.add(R.drawable.share_o_copy);
                                        names.add("复制");
                                    } else if ("refresh".equals(tag)) {
                                        imageIds.add(R.drawable.share_o_refresh);
                                        names.add("刷新");
                                    } else if ("browser".equals(tag)) {
                                        imageIds.add(R.drawable.share_o_ie_a);
                                        names.add("浏览器中打开");
                                    }
                                }
                            }
                        } else {
                            if ("copyurl".equals(item)) {
                                imageIds.add(R.drawable.share_o_copy);
                                names.add("复制");
                            } else if ("refresh".equals(item)) {
                                imageIds.add(R.drawable.share_o_refresh);
                                names.add("刷新");
                            } else if ("browser".equals(item)) {
                                imageIds.add(R.drawable.share_o_ie_a);
                                names.add("浏览器中打开");
                            }
                        }
                    }
                    // An item with no recognised tags still passes an empty option list rather
                    // than null.
                    if (!StringUtils.isEmpty(item)) {
                        List<Map<String, Object>> moreOptionsList = new ArrayList<>();
                        for (int i = 0; i < imageIds.size(); i++) {
                            Map<String, Object> item2 = new HashMap<>();
                            item2.put("buttonName", names.get(i));
                            item2.put("buttonDrawable", imageIds.get(i));
                            final String btnName = names.get(i);
                            item2.put("onClickListener", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if ("复制".equals(btnName)) {
                                        if (!StringUtils.isEmpty(copyUrl)) {
                                            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                            ClipData mClipData = ClipData.newPlainText(null, copyUrl);
                                            cmb.setPrimaryClip(mClipData);
                                            CustomToast.getInstance(context).showToast("内容复制成功");
                                        }
                                    } else if ("刷新".equals(btnName)) {
                                        // Posts the same code 30001 as the other share handler's
                                        // refresh button.
                                        RxBus.getDefault().post(RxBean.instance(30001, null));
                                    } else if ("浏览器中打开".equals(btnName)) {
                                        if (!StringUtils.isEmpty(copyUrl)) {
                                            if (copyUrl.startsWith("http://") || copyUrl.startsWith("https://")) {
                                                Intent intent = new Intent();
                                                intent.setAction(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse(copyUrl));
                                                context.startActivity(intent);
                                            }
                                        }
                                    }
                                    // Closes the dialog through the shared field after any
                                    // button's action.
                                    mShareDialog.dismiss();
                                }
                            });
                            moreOptionsList.add(item2);
                        }
                        mShareDialog = new MoreDialog(context, shareInfo, moreOptionsList);
                    } else {
                        mShareDialog = new MoreDialog(context, shareInfo, null);
                    }
                } else {
                    mShareDialog = new MoreDialog(context, shareInfo, null);
                }
                // Shows the dialog built on this path. The login redirect branch shows nothing.
                mShareDialog.show();
            }
        }
    }

    public static String getAppInfo(String key) {
        // An empty type lets the per-key table, and then the adv default, choose the tier.
        return getAppInfo("", key);
    }

    /**
     * Gathers device, network and user fields into a map sized by tier, serialises it with
     * NewUtils.toJson, and returns Base64 of its UTF-8 bytes. The tiers nest: easy holds device
     * id, os, app code and version. base adds network, screen, OS version, app name and profile
     * fields. adv adds hardware, channel, operator and account fields. free collects the same
     * fields as adv and then keeps only those listed for the key.
     */
    public static String getAppInfo(String infoType, String key) {
        String brand = android.os.Build.BRAND;
        String osVersion = android.os.Build.VERSION.RELEASE;
        String deviceId = NewUtils.getDeviceId(GarmetroApplication.getApplication());
        String deviceName = android.os.Build.MODEL;
        String model = android.os.Build.MODEL;
        // The operator stays "0" when the IMSI is null or matches no listed prefix. Matching
        // prefixes collapse to one of three codes, so an IMSI starting "46007" reports "46000" and
        // one starting "46006" reports "46001".
        String operator = "0";
        TelephonyManager telephonyManager = (TelephonyManager) GarmetroApplication.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = telephonyManager.getSubscriberId();
        if (!(imsi == null)) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
                operator = "46000";
            } else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
                operator = "46001";
            } else if (imsi.startsWith("46003")) {
                operator = "46003";
            }
        }
        String appName = GarmetroApplication.getApplication().getString(R.string.app_name);
        String appVersion = Variable.APP_VERSION_CODE;
        String appCode = Variable.PACKAGE_NAME;
        String userNickName = "";
        String userSQH = "";
        String userSQHKEY = "";
        String userUserName = "";
        String userUserNameKEY = "";
        String userSex = "";
        String userAge = "";
        String userPhoto = "";
        String userRealName = "";
        String userMobileTel = "";

        // When signed out, every user field stays an empty string. Age is computed from a birthday
        // in yyyy-MM-dd form and turned into text.
        if (UserInfoDefault.isLoginFlag()) {
            UserInfo userInfo = UserInfoDefault.returnValues();
            userSQH = userInfo.getSQH();  // 获取 sqh
            userSQHKEY = userInfo.getSQHKEY();  // 获取 userSQHKey
            userUserName = userInfo.getUserName();  // 获取userName
            userUserNameKEY = userInfo.getUserNameKEY();  // 获取userNameKey
            userNickName = userInfo.getNickName();  // 获取nickName
            userSex = userInfo.getSex();  // 获取sex
            userPhoto = userInfo.getPhoto();
            // 获取 realName
            userRealName = userInfo.getRealName();
            // 获取 mobileTel
            userMobileTel = userInfo.getMobileTel();
            // 根据生日计算 userAge
            userAge = TimeUtils.getAgeByBirthday(TimeUtils.stringToDateObject(userInfo.getBirthDay(), "yyyy-MM-dd")) + "";
        }
        String netType = AppToolUtils.GetNetworkType();
        Map<String, String> data = new HashMap<>();
        // The tier is resolved in order: the explicit argument, then Variable.APP_INFO_TYPE for
        // the key, then adv. For example, getAppInfo("", "k") with no table entry for k uses adv.
        if (StringUtils.isEmpty(infoType)) {
            infoType = Variable.APP_INFO_TYPE.get(key);
        }
        if (StringUtils.isEmpty(infoType)) {
            infoType = "adv";
        }
        // The non-short-circuit | evaluates every equals call, but the outcome is the same as with
        // ||. An unknown tier matches none of these blocks and serialises an empty map.
        if ("easy".equals(infoType) | "base".equals(infoType) | "adv".equals(infoType) | "free".equals(infoType)) {
            data.put("imei", deviceId);
            data.put("os", "android");
            data.put("appCode", appCode);
            data.put("appVersion", appVersion);
        }
        if ("base".equals(infoType) | "adv".equals(infoType) | "free".equals(infoType)) {
            data.put("wlan", netType);
            data.put("screenHeight", Variable.HEIGHT + "");
            data.put("screenWidth", Variable.WIDTH + "");
            data.put("osVersion", osVersion);
            data.put("appName", appName);
            data.put("userNickName", StringUtils.toStr(userNickName));
            data.put("userSex", StringUtils.toStr(userSex));
            data.put("userAge", StringUtils.toStr(userAge));
            data.put("userPhoto", StringUtils.toStr(userPhoto));
        }
        if ("adv".equals(infoType) | "free".equals(infoType)) {
            data.put("brand", brand);
            data.put("deviceName", deviceName);
            data.put("model", model);
            data.put("channelName", Variable.BAIDUMOBAD_CHANNEL);
            data.put("operator", operator);
            data.put("userSQH", StringUtils.toStr(userSQH));
            data.put("userSQHKEY", StringUtils.toStr(userSQHKEY));
            data.put("userUserName", StringUtils.toStr(userUserName));
            data.put("userUserNameKEY", StringUtils.toStr(userUserNameKEY));
            data.put("userRealName", StringUtils.toStr(userRealName));
            data.put("userMobileTel", StringUtils.toStr(userMobileTel));
        }
        Map<String, String> filter = new HashMap<>();
        String resultStr;
        // For free, the key's entry in APP_INFO_FREE lists field names separated by commas or
        // pipes. Names idfa, idfv and userToken are skipped, and a name absent from the data map
        // maps to null. For example, "imei,os|brand" keeps imei, os and brand. A key with no entry
        // leaves the filter empty.
        if ("free".equals(infoType)) {
            if (Variable.APP_INFO_FREE.get(key) != null) {
                String free = Variable.APP_INFO_FREE.get(key).replace(",", "|");
                List<String> pick = Arrays.asList(free.split("\\|"));
                for (String item : pick) {
                    if (!"idfa".equals(item) && !"idfv".equals(item) && !"userToken".equals(item)) {
                        filter.put(item, data.get(item));
                    }
                }
            }
            resultStr = NewUtils.toJson(filter);
        } else {
            resultStr = NewUtils.toJson(data);
        }
        // UTF-8 is always available on the platform, so the empty-string return after the catch is
        // a fallback that in practice is not reached.
        try {
            return SecretUtils.encodeBase64(resultStr.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }
}
