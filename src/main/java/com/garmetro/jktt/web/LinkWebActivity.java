/*
 * Hosts a WebView that opens a URL taken from the intent extras or its data URI, and shows that
 * page and the pages it links to with a toolbar, a progress bar and pull-to-refresh. Session
 * headers go only with loads whose host matches the starting URL. The page script reaches this
 * activity through the JavaScript object "success". After each page finishes, meta tags are read
 * back through those callbacks to fill the share fields and toolbar options, and the right icon
 * builds a share dialog from them. Link taps go through handleUrl, and RxBus events handle
 * reloads, the page's share callback and the reload after a login. onInitialize must fill url and
 * operation before initViews and initData read them.
 */
package com.garmetro.jktt.web;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorRes;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.garmetro.jktt.R;
import com.garmetro.jktt.constant.AppConfig;
import com.garmetro.jktt.constant.UserSession;
import com.garmetro.jktt.base.BaseActivity;
import com.garmetro.jktt.bean.SlideBean;
import com.garmetro.jktt.bean.UserInfo;
import com.garmetro.jktt.util.CommonUtil;
import com.garmetro.jktt.util.DeepLinkHandler;
import com.garmetro.jktt.util.FileUtil;
import com.garmetro.jktt.image.activity.SlideImageActivity;
import com.garmetro.jktt.image.activity.SlideImageMiniActivity;
import com.garmetro.jktt.login.activity.NewLoginActivity;
import com.garmetro.jktt.widget.MoreDialog;
import com.garmetro.jktt.widget.ScrollWebView;
import com.garmetro.jktt.widget.ptr.LinkeWebHeadView;
import com.garmetro.mylibrary.event.Event;
import com.garmetro.mylibrary.event.RxBus;
import com.garmetro.mylibrary.log.AppLogger;
import com.garmetro.mylibrary.util.CryptoUtils;
import com.garmetro.mylibrary.util.JsonUtils;
import com.garmetro.mylibrary.util.StringUtils;
import com.garmetro.mylibrary.widget.CenterToast;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;

public class LinkWebActivity extends BaseActivity {
    /**
     * Denies location requests, updates the progress bar and ends pull-to-refresh, and runs the
     * one-time cache wipe that the login handler asks for.
     */
    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Passing false twice denies location to the origin and does not remember the answer,
            // so each later request from a page comes back to this callback.
            callback.invoke(origin, false, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Any progress update ends a running pull-to-refresh, so the refresh header closes as
            // soon as the reload starts reporting progress instead of waiting for the page to
            // finish.
            refreshLayout.refreshComplete();
            // Above 90 the bar is hidden after a 300 ms delay so the last steps stay visible. Any
            // lower value shows it again; for example, a new load reporting 10 after a finished
            // one at 100 makes the bar visible again.
            if (newProgress > 90) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }, 300);
            } else {
                if (progressBar.getVisibility() == View.INVISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
            // clearCacheOnFinish is set by the login handler. At 100 the cache and history are
            // wiped once and the flag is reset, so later loads keep their cache. webView is
            // checked because onDestroy sets it to null.
            if (newProgress == 100 && clearCacheOnFinish) {
                if (webView != null) {
                    webView.clearCache(true);
                    webView.clearHistory();
                }
                clearCacheOnFinish = false;
            }
        }
    };

    private String shareData;
    private String shareTitle = "";
    private String shareIntro = "";
    private String shareImage = "";
    private String shareUrl = "";
    private String description = "";
    private String shareCallback = "";
    /**
     * Read from the OPERATION extra. A value of 1 gives the right text a login-gated action, 2
     * switches to dark icons and turns session headers off, and any other value keeps the
     * defaults.
     */
    private int operation;
    private String url;
    /**
     * The last URL that finished loading other than the error page. It is the fallback for
     * getCurrentUrl and the target of the no-network retry.
     */
    private String currentUrl;
    private String title;
    private TextView transformTitle;

    private CoordinatorLayout coordinatorLayout;
    private PtrFrameLayout refreshLayout;
    private ScrollWebView webView;
    private RelativeLayout webContainer;
    private LinearLayout noWlanLayout;
    private LinearLayout bottomLayout;
    /**
     * Headers attached to loads that pass sendsHeaders. The map is rebuilt in initData and after a
     * login, and applyAitHeader adds an app-info entry to it.
     */
    private Map<String, String> headers;
    private ProgressBar progressBar;
    private ImageView closeButton;
    private MoreDialog shareDialog;
    private TextView rightText;
    private ValueCallback<Uri> fileChooserCallback;
    private Dialog fileChooserDialog;
    private FrameLayout videoContainer;
    private RelativeLayout headerLayout;
    private RelativeLayout transformLayout;
    private TextView bottomLeftText;
    private TextView bottomRightText;
    private Dialog bottomMoreDialog;
    /**
     * Set when a load fails and cleared only by the reload paths. While it is true, onPageFinished
     * leaves the no-network layout in place.
     */
    private boolean loadError;
    private boolean navHidden;

    private final String errorPageUrl = "file:///android_asset/web/error.html";
    private String rightItemAction;

    private String webVTitle;
    private boolean useHeaders;
    /**
     * Parallel lists. The share dialog pairs a title with the icon at the same index, so
     * buildMenuItems must append both in the same order.
     */
    private List<Integer> buttonIcons = new ArrayList<>();
    private List<String> buttonTitles = new ArrayList<>();
    /**
     * Color string parsed by setNavAlpha. It is taken from the bgColor extra and replaced by
     * defaultNavColor when back navigates inside the WebView.
     */
    private String navBgColor = "#000000";
    private boolean fromUri;
    private boolean fadeOnScroll = false;
    private boolean toolbarHiddenByPage;

    private String pageFadeMode = "";
    /**
     * 默认导航栏颜色
     */
    private String defaultNavColor = "#20C9A7";
    private Boolean portrait = true;

    /**
     * Set when a login event reloads the page and not as part of a share. It tells
     * onProgressChanged to wipe cache and history once the next load reaches 100.
     */
    private boolean clearCacheOnFinish = false;


    public LinkWebActivity() {

    }

    /**
     * Only the URL extra is set here. getInt then gives operation 0 and the title is null, so the
     * screen keeps default icons and sends headers.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, LinkWebActivity.class);
        intent.putExtra("_URL", url);
        context.startActivity(intent);
    }

    /**
     * Adds the app-info header for the URL's _ait parameter. The headers map must already exist,
     * which is why initData and the login handler create it first.
     */
    private void applyAitHeader(String url) {
        if (StringUtils.isEmpty(url)) return;
        Uri uri = Uri.parse(url);
        String ait = null;
        try {
            // getQueryParameter throws for non-hierarchical URIs such as mailto: ones. The catch
            // leaves ait null, and a null ait is then treated as "nothing".
            ait = uri.getQueryParameter("_ait");
        } catch (Exception e) {
            AppLogger.logError(e);
        }
        // Empty maps to "nothing", which adds no header. The values easy, base and adv pass
        // through unchanged. Any other value is stored in stringCacheMap under the URL and
        // replaced by "free"; for example _ait=xyz caches url→xyz and builds the header with
        // "free".
        if (StringUtils.isEmpty(ait)) {
            ait = "nothing";
        } else if (!ait.equals("nothing") && !ait.equals("easy") && !ait.equals("base") && !ait.equals("adv")) {
            AppConfig.stringCacheMap.put(url, ait);
            ait = "free";
        }
        // With "nothing" the map is left as it is, so an app-info entry put by an earlier call
        // stays until the map is rebuilt.
        if (!"nothing".equals(ait)) {
            headers.put("Garmetro-Appinfo", DeepLinkHandler.buildAppInfo(ait, url));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be found before listeners are attached, and listeners attached before
        // initData starts the first load.
        super.setContentView(R.layout.activity_link_web2);
        initViews();
        initListeners();
        initData();
    }

    @Override
    protected void onInitialize() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            url = extras.getString("_URL");
            title = extras.getString("_TITLE");
            operation = extras.getInt("OPERATION");
            extras.getString("model", "");
            // A color given without a leading '#' gets one, so "20C9A7" becomes "#20C9A7", the
            // form Color.parseColor accepts in setNavAlpha.
            String bgColor = extras.getString("bgColor");
            if (!StringUtils.isEmpty(bgColor)) {
                if (!bgColor.startsWith("#")) {
                    bgColor = "#" + bgColor;
                }
                this.navBgColor = bgColor;
            }
        }
        // This falls back to the intent's data URI only when no _URL extra was sent and url is
        // still empty, which is the case when the screen is opened from a link. fromUri records
        // that.
        if (!getIntent().hasExtra("_URL") && StringUtils.isEmpty(url)) {
            Uri data = getIntent().getData();
            if (data != null) {
                url = data.toString();
                fromUri = true;
            }
        }
    }

    @Override
    protected void initViews() {
        AppLogger.logInfo("initViews");
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setVisibility(View.INVISIBLE);
        transformTitle = (TextView) findViewById(R.id.tv_transform_title);
        leftIcon = (ImageView) findViewById(R.id.iv_left_1);
        rightIcon = (ImageView) findViewById(R.id.iv_right_2);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.detail_content);
        refreshLayout = (PtrFrameLayout) findViewById(R.id.store_house_ptr_frame);
        webView = (ScrollWebView) findViewById(R.id.link_web_wv);
        bottomLayout = (LinearLayout) findViewById(R.id.ly_bottom);
        bottomLeftText = (TextView) findViewById(R.id.tv_bottom_left);
        bottomRightText = (TextView) findViewById(R.id.tv_bottom_right);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        closeButton = (ImageView) findViewById(R.id.iv_left_2);
        rightText = (TextView) findViewById(R.id.tv_right_1);
        // Created here so that initListeners can attach the dismiss listener that completes a
        // pending file chooser.
        fileChooserDialog = new Dialog(LinkWebActivity.this);
        videoContainer = (FrameLayout) findViewById(R.id.fl_video_view);
        headerLayout = (RelativeLayout) findViewById(R.id.rl_header);
        webContainer = (RelativeLayout) findViewById(R.id.rl_show_webView);
        noWlanLayout = (LinearLayout) findViewById(R.id.ly_no_wlan);
        transformLayout = (RelativeLayout) findViewById(R.id.transform_layout);
        setupWebView();
        setupRightButton();
        final LinkeWebHeadView headView = new LinkeWebHeadView(context);
        final PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(this);
        // 40 px of padding above and below the classic header. The header closes 1500 ms after
        // refreshComplete.
        header.setPadding(0, 40, 0, 40);
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setDurationToCloseHeader(1500);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The default check lets a pull start only when the content is scrolled to its
                // top, so pulling inside a scrolled page scrolls it instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The header shows the page being refreshed, or the starting URL before any page
                // has finished.
                if (StringUtils.isEmpty(currentUrl)) {
                    headView.setHeadText(url);
                } else {
                    headView.setHeadText(currentUrl);
                }
                try {
                    // A refresh reloads whatever the WebView shows, or the last good URL if it
                    // shows the error page. Headers are attached only when the host matches the
                    // starting URL.
                    if (sendsHeaders(getCurrentUrl())) {
                        webView.loadUrl(getCurrentUrl(), headers);
                    } else {
                        webView.loadUrl(getCurrentUrl());
                    }
                } catch (Exception e) {
                    AppLogger.logError(e);
                }
            }
        });
        // Sideways swipes on the page do not start a refresh.
        refreshLayout.disableWhenHorizontalMove(true);
    }

    private String getCurrentUrl() {
        // Returns the WebView's own URL, which follows redirects and history. When the error page
        // is showing, it returns the last URL that finished loading so that reloads and shares
        // target the real page.
        String url = currentUrl;
        if (webView != null && !errorPageUrl.equals(webView.getUrl()))
            url = webView.getUrl();
        return url;
    }

    /**
     * The session headers go only to pages on the host this screen was opened on, and to none when
     * it was opened without headers (operation 2).
     */
    private boolean sendsHeaders(String pageUrl) {
        // For example, a page on the same host as url gets the headers, while a page on another
        // host, or one whose URI has no host, gets none.
        return useHeaders && pageUrl != null && TextUtils.equals(Uri.parse(pageUrl).getHost(), Uri.parse(url).getHost());
    }

    private String getTitleText() {
        return titleView.getText().toString();
    }

    private void setupWebView() {
        final WebSettings settings = webView.getSettings();
        // JavaScript is on, and this activity is exposed as window.success. Every
        // @JavascriptInterface method below, and the scripts built by sendMetaToJs, depend on that
        // name.
        settings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "success");
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setNeedInitialFocus(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // File URLs may not read other files or other origins, and file access is turned off
            // overall. The error page is an asset URL, which loads regardless of this setting.
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // HTTPS pages may load HTTP sub-resources without the WebView blocking them.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setLongClickable(true);
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setDrawingCacheEnabled(true);
        webView.setDownloadListener(new ViewDownloadListener());
        String customAgent = " com.example.app/1.0 (Example) ExBrowser/1.0.1 " + AppConfig.packageName + "/" + AppConfig.versionName + "/" + AppConfig.versionCode + " com.example.drivequiz";
        String userAgent = settings.getUserAgentString();
        // The prefix check stops the extra tokens from being added a second time if the settings
        // already carry the modified agent.
        if (!userAgent.startsWith("MozillaMobile/10.17")) {
            settings.setUserAgentString("MozillaMobile/10.17" + " " + userAgent + " " + customAgent);
        }
        if (getIntent().getExtras() != null)
            getIntent().getExtras().clear();
    }

    private void setupRightButton() {
        LinearLayout.LayoutParams rightTextParams;
        // Only operation 1 gives the right text a click action. For other operations it keeps its
        // layout defaults and has no listener.
        switch (operation) {
            case 1:
                rightTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rightTextParams.setMargins(0, 0, 0, 0);
                rightTextParams.gravity = Gravity.RIGHT;
                rightText.setLayoutParams(rightTextParams);
                rightText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When the user is logged out, the current page is saved as pendingLink
                        // before the login screen opens. The UserInfo subscriber later compares it
                        // with the page still showing and reloads it with the new session.
                        if (!UserSession.isLoggedIn()) {
                            Intent loginIntent = new Intent(context, NewLoginActivity.class);
                            AppConfig.pendingLink = getCurrentUrl();
                            startActivityWithSlide(loginIntent);
                            overridePendingTransition(R.anim.bottom_in, 0);
                            return;
                        }
                        buildMenuItems();
                        String pendingLink = getCurrentUrl();
                        // The share title falls back from the page's meta tag to the toolbar
                        // title, and then to the page URL.
                        if (StringUtils.isEmpty(shareTitle)) {
                            shareTitle = getTitleText();
                        }
                        if (StringUtils.isEmpty(shareTitle)) {
                            shareTitle = pendingLink;
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.iv_transform_left).setOnClickListener(this);
        findViewById(R.id.iv_transform_right).setOnClickListener(this);
        bottomLeftText.setOnClickListener(this);
        bottomRightText.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        noWlanLayout.setOnClickListener(this);

        // Dismissing the chooser without a choice still delivers null to the pending callback, so
        // the page's file input is released. The reference is then dropped so the same callback is
        // not answered twice.
        fileChooserDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (fileChooserCallback != null) {
                    fileChooserCallback.onReceiveValue(null);
                    fileChooserCallback = null;
                }
            }
        });

        webView.setOnScrollChangeListener(new ScrollWebView.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Fading is off unless fadeOnScroll is set, and mode "d" (any case) turns it off
                // too.
                if (!fadeOnScroll || "d".equalsIgnoreCase(pageFadeMode)) return;
                final int threshold = 800;
                final int startOffset = 5;
                int alpha;
                // Alpha grows linearly over the first 800 px. Offsets up to 5 give 0, 400 gives
                // (int)127.5 = 127, and anything past 800 stays at 255.
                if (t <= startOffset) {
                    alpha = 0;
                } else if (t <= threshold) {
                    alpha = (int) (255f * ((float) t / (float) threshold));
                } else {
                    alpha = 255;
                }
                setNavAlpha(alpha);
            }

            @Override
            public void onPageEnd(int l, int t, int oldl, int oldt) {

            }

            @Override
            public void onPageTop(int l, int t, int oldl, int oldt) {

            }
        });
    }

    WebViewClient webViewClient = new WebViewClient() {
        // Tracks the page life cycle: it resets share state when a page starts, reads meta tags
        // when it finishes, sends link taps through handleUrl and swaps in the error page on
        // failure.
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            // A URL ending in .apk closes this screen instead of showing the load. The download
            // itself is handed to ViewDownloadListener.
            if (url.endsWith(".apk")) {
                finish();
                return;
            }
            AppLogger.logInfo("onPageStarted" + url);
            rightIcon.setVisibility(View.GONE);
            // shareData from the previous page is dropped so the share click falls back to the
            // meta-tag fields until the new page calls yb_share_data.
            shareData = "";
            // The bottom bar shows only on pages under one fixed prefix and is hidden on every
            // other page start.
            if (url.startsWith("http://hd.drivequiz.example/coachmp/sqh_")) {
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                bottomLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // The right icon is hidden on file pages, such as the error asset, and shown on every
            // other page.
            if (StringUtils.toSafeString(url).startsWith("file://")) {
                rightIcon.setVisibility(View.GONE);
            } else {
                rightIcon.setVisibility(View.VISIBLE);
            }
            // The error page is excluded so currentUrl keeps pointing at the page that failed,
            // which is what the retry reloads.
            if (!errorPageUrl.equals(url)) {
                currentUrl = url;
            }
            // The fields are cleared before the meta queries are sent. Each JavaScript callback
            // arrives later and fills only the fields whose meta tag exists on the new page.
            shareTitle = "";
            shareIntro = "";
            shareImage = "";
            shareUrl = "";
            description = "";
            shareCallback = "";
            rightItemAction = "";
            // Each query runs as its own script, so a missing tag makes only that query throw in
            // the page. Its callback is not called, and the other queries still run.
            sendMetaToJs("getpos", "OnGetContentData");
            sendMetaToJs("yb_share_title", "getShareTitle");
            sendMetaToJs("yb_share_intro", "getShareIntro");
            sendMetaToJs("yb_share_img", "getShareImg");
            sendMetaToJs("yb_share_url", "getShareUrl");
            sendMetaToJs("description", "getDescription");
            sendMetaToJs("yb_share_callback", "getShareCallback");
            sendMetaToJs("yb_rightItem", "getRightItem");
            sendMetaToJs("yb_back_action", "getBackAction");
            sendMetaToJs("yb_nav_backColor", "getNavBgColor");
            sendMetaToJs("yb_nav_backImage", "getNavBgImg");
            sendMetaToJs("yb_status_style", "getStatusStyle");
            sendMetaToJs("yb_back_style", "getBackBtnStyle");
            sendMetaToJs("yb_nav_titleColor", "getNavTitleColor");
            sendMetaToJs("yb_nav_hidden", "getNavHidden");
            sendMetaToJs("yb_page_bgColor", "getPageBgColor");
            // Asks the page to report document.title through setWebTitle, which updates both title
            // views on the UI thread.
            LinkWebActivity.this.webView.loadUrl("javascript:window.success.setWebTitle(document.title);");
            rightIcon.setEnabled(true);
            super.onPageFinished(webView, url);
            // The content view comes back only after a load with no pending error. After a failure
            // it stays hidden until a reload path clears loadError.
            if (!loadError && !errorPageUrl.equals(url)) {
                noWlanLayout.setVisibility(View.GONE);
                webContainer.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.INVISIBLE);
            rightText.setEnabled(true);
            buildMenuItems();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returning true stops the WebView from navigating by itself, so handleUrl can load
            // HTTP pages with headers and send other schemes elsewhere. When handleUrl returns
            // false, the WebView loads the URL normally.
            return handleUrl(url);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            // The failing URL is not recorded, because onPageFinished skips the error page when it
            // updates currentUrl.
            LinkWebActivity.this.webView.loadUrl(errorPageUrl);
            webContainer.setVisibility(View.GONE);
            noWlanLayout.setVisibility(View.VISIBLE);
            loadError = true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, which then ends without the page showing.
            handler.cancel();
        }
    };

    @Override
    protected void initData() {
        // Headers are on by default. Only operation 2 turns them off, together with the dark icon
        // set.
        useHeaders = true;
        switch (operation) {
            case 2:
                leftIcon.setImageResource(R.drawable.ic_back_light_black);
                rightIcon.setImageResource(R.drawable.ic_more_light_black);
                closeButton.setImageResource(R.drawable.ic_cancel_light_black);
                useHeaders = false;
                break;
        }
        // Missing session values become empty strings, so the headers are always present, even
        // when they are blank for a logged-out user.
        String sqh = UserSession.getSqh() != null ? UserSession.getSqh() : "";
        String sqhkey = UserSession.getSqhKey() != null ? UserSession.getSqhKey() : "";
        // The map must exist before applyAitHeader writes into it.
        headers = new HashMap<>();

        applyAitHeader(url);

        headers.put("Garmetro-Appinfo-SQH", sqh);
        headers.put("Garmetro-Appinfo-SQHKEY", sqhkey);
        headers.put("referer", "http://" + AppConfig.packageName + "/");
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        // The first load skips the host check in sendsHeaders because the starting URL always
        // matches its own host.
        if (useHeaders) {
            webView.loadUrl(url, headers);
        } else {
            webView.loadUrl(url);
        }

        // Handles app-wide RxBus events by code. The share callback (20011), reload (30001) and
        // bottom-bar toggle (20004) act on this screen's WebView and views.
        subscribeEvent(new Action1() {
            @Override
            public void call(Object o) {
                handleEvent((Event) o);
            }

            public void handleEvent(Event event) {
                AppLogger.logInfo("Rx key = " + event.getCode() + " value = " + event.getData());
                switch (event.getCode()) {
                    case 30003:
                        // The event data is parsed as an intent URI, but the result is not used
                        // beyond that. A malformed string only prints the exception.
                        String str = (String) event.getData();
                        try {
                            Intent intent = Intent.parseUri(str, Intent.URI_INTENT_SCHEME);
                            Uri uri = intent.getData();
                        } catch (URISyntaxException use) {
                            use.printStackTrace();
                        }
                        break;
                    case 20011:
                        // Runs the script that the page declared in its share-callback meta tag,
                        // if there was one.
                        if (!StringUtils.isEmpty(shareCallback)) {
                            webView.loadUrl("javascript:" + shareCallback);
                        }
                        break;
                    case 20005:
                        // The event's string is opened by whichever app handles ACTION_VIEW for
                        // that URI.
                        String videoLink = (String) event.getData();
                        Uri videoUri = Uri.parse(videoLink);
                        Intent videoIntent = new Intent(Intent.ACTION_VIEW, videoUri);
                        startActivityWithSlide(videoIntent);
                        break;
                    case 30001:
                        // Clears the error flag, history, cache and form data, then reloads the
                        // current page. Headers are rebuilt with the page's _ait only when the
                        // host matches.
                        loadError = false;
                        webView.clearHistory();
                        webView.clearCache(true);
                        webView.clearFormData();
                        if (sendsHeaders(getCurrentUrl())) {
                            applyAitHeader(getCurrentUrl());
                            webView.loadUrl(getCurrentUrl(), headers);
                        } else {
                            webView.loadUrl(getCurrentUrl());
                        }
                        break;
                    case 20004:
                        // "hide" hides the bottom bar and records it, so that onBackPressed can
                        // post "visible" again. Any other value shows the bar.
                        String opValue = (String) event.getData();
                        if ("hide".equals(opValue)) {
                            bottomLayout.setVisibility(View.GONE);
                            toolbarHiddenByPage = true;
                        } else {
                            bottomLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        });

        // Reacts to a login finishing. It rebuilds the headers with the new session values and
        // reloads the page. The subscription is kept in subscriptions with the others.
        Subscription subscription = RxBus.getInstance().observe(UserInfo.class).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                handleUserInfo((UserInfo) o);
            }

            public void handleUserInfo(UserInfo userInfo) {
                String pendingLink = AppConfig.pendingLink;
                // A login asks for a one-time cache wipe when the reload finishes. A login started
                // for a share clears both flags instead.
                clearCacheOnFinish = true;
                if (AppConfig.sharePending) {
                    clearCacheOnFinish = false;
                    AppConfig.sharePending = false;
                }
                // The pending link is followed only on the screen whose page asked for the login; a
                // link left by another screen does not replace this one's page.
                String urlOpen = TextUtils.equals(pendingLink, getCurrentUrl()) ? pendingLink : url;
                // For example, if the page that asked for the login is still showing, it reloads;
                // otherwise the starting URL reloads.
                String sqh = UserSession.getSqh() != null ? UserSession.getSqh() : "";
                String sqhkey = UserSession.getSqhKey() != null ? UserSession.getSqhKey() : "";
                headers = new HashMap<>();
                // The app-info header is worked out again for the URL actually being opened.
                applyAitHeader(urlOpen);
                headers.put("Garmetro-Appinfo-SQH", sqh);
                headers.put("Garmetro-Appinfo-SQHKEY", sqhkey);
                headers.put("referer", "http://" + AppConfig.packageName + "/");
                loadError = false;
                if (sendsHeaders(urlOpen)) {
                    webView.loadUrl(urlOpen, headers);
                } else {
                    webView.loadUrl(urlOpen);
                }
                // The pending values are cleared so that a later login on another screen does not
                // act on them.
                AppConfig.pendingLink = null;
                AppConfig.pendingDesc = null;
            }
        });
        subscriptions.add(subscription);
    }

    @Override
    public void onClick(View view) {
        List<Map<String, Object>> buttonList;
        switch (view.getId()) {
            case 30001:
                // Reload the current page with fresh headers
                loadError = false;
                webView.clearHistory();
                webView.clearCache(true);
                webView.clearFormData();
                if (sendsHeaders(getCurrentUrl())) {
                    applyAitHeader(getCurrentUrl());
                    webView.loadUrl(getCurrentUrl(), headers);
                } else {
                    webView.loadUrl(getCurrentUrl());
                }
                break;
            case R.id.tv_bottom_right:
                // A dialog still showing is dismissed before a new one with empty content and no
                // buttons replaces it.
                if (bottomMoreDialog != null && bottomMoreDialog.isShowing()) {
                    bottomMoreDialog.dismiss();
                }
                Map<String, String> params = new HashMap<>();
                bottomMoreDialog = new MoreDialog(context, params, null);
                bottomMoreDialog.show();
                break;
            case R.id.ly_no_wlan:
                loadError = false;
                webView.clearHistory();
                webView.clearCache(true);
                webView.clearFormData();
                // The retry reloads the last good URL directly. Unlike the other reload paths it
                // keeps the existing app-info header.
                if (sendsHeaders(currentUrl)) {
                    webView.loadUrl(currentUrl, headers);
                } else {
                    webView.loadUrl(currentUrl);
                }
                break;
            case R.id.iv_left_1:
                onBackPressed();
                break;
            case R.id.iv_left_2:
                finishWithSlideOut();
                break;
            case R.id.iv_right_2:
                // A right-item action declared by the page takes over the icon. It is sent through
                // handleUrl instead of opening the share dialog.
                if (!StringUtils.isEmpty(rightItemAction)) {
                    handleUrl(rightItemAction);
                    return;
                }
                Map<String, String> shareContent = new HashMap<>();
                // Share data posted by the page as JSON wins. Otherwise each field falls back in
                // turn: intro to description, URL to the current page, image to a file under the
                // app's images directory, and title to the toolbar title and then to the share
                // URL.
                if (StringUtils.isEmpty(shareData)) {
                    if (StringUtils.isEmpty(shareIntro)) {
                        shareIntro = description;
                    }
                    shareContent.put("share_text", StringUtils.toSafeString(shareIntro));
                    if (StringUtils.isEmpty(shareUrl)) {
                        shareUrl = getCurrentUrl();
                    }
                    shareContent.put("share_url", StringUtils.toSafeString(shareUrl));
                    if (StringUtils.isEmpty(shareImage)) {
                        shareImage = FileUtil.getImagesDir(context) + AppConfig.shareImagePath;
                    }
                    shareContent.put("share_image_url", StringUtils.toSafeString(shareImage));
                    if (StringUtils.isEmpty(shareTitle)) {
                        shareTitle = getTitleText();
                    }
                    if (StringUtils.isEmpty(shareTitle)) {
                        shareTitle = shareUrl;
                    }
                    shareContent.put("share_title", StringUtils.toSafeString(shareTitle));
                } else {
                    // Maps the page's JSON keys onto the dialog's keys. share_type and
                    // share_dataurl are passed only on this path.
                    JsonObject json = JsonUtils.fromJson(shareData, JsonObject.class);
                    shareContent.put("share_text", JsonUtils.getString(json, "share_intro"));
                    shareContent.put("share_url", JsonUtils.getString(json, "share_url"));
                    shareContent.put("share_image_url", JsonUtils.getString(json, "share_img"));
                    shareContent.put("share_title", JsonUtils.getString(json, "share_title"));
                    shareContent.put("share_type", JsonUtils.getString(json, "share_type"));
                    shareContent.put("SHARE_TYPE_URL", JsonUtils.getString(json, "share_dataurl"));
                }
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
                buttonList = new ArrayList<>();
                // Builds one button per menu item from the parallel lists filled by
                // buildMenuItems.
                int buttonCount = buttonIcons.size();
                for (int i = 0; i < buttonCount; i++) {
                    Map<String, Object> btn = new HashMap<>();
                    btn.put("buttonName", buttonTitles.get(i));
                    btn.put("buttonDrawable", buttonIcons.get(i));
                    // The index is copied into a final variable so that each listener reads its
                    // own title when it is clicked.
                    final int index = i;
                    btn.put("onClickListener", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (shareDialog != null) {
                                shareDialog.dismiss();
                            }
                            String currentPageUrl = getCurrentUrl();
                            // The page is saved as pendingLink so a login triggered from the share
                            // flow can return to it.
                            AppConfig.pendingLink = currentPageUrl;
                            if (StringUtils.isEmpty(shareTitle)) {
                                shareTitle = currentPageUrl;
                            }
                            // The three titles match the order in buildMenuItems. The first copies
                            // the URL and shows a toast, the second posts the 30001 reload event,
                            // and the third opens the page in an external browser.
                            if ("复制链接".equals(buttonTitles.get(index))) {
                                if (!StringUtils.isEmpty(currentPageUrl)) {
                                    ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clipData = ClipData.newPlainText(null, currentPageUrl);
                                    clipboardManager.setPrimaryClip(clipData);
                                    CenterToast.getInstance(context).showText("内容复制成功");
                                }
                            } else if ("刷新".equals(buttonTitles.get(index))) {
                                // The reload goes through the event bus, so it takes the same path
                                // as the 30001 handler in initData.
                                RxBus.getInstance().post(Event.create(30001, null));
                            } else if ("浏览器中打开".equals(buttonTitles.get(index))
                                    && !StringUtils.isEmpty(currentPageUrl)
                                    && (currentPageUrl.startsWith("http://") || currentPageUrl.startsWith("https://"))) {
                                Intent browserIntent = new Intent();
                                browserIntent.setAction(Intent.ACTION_VIEW);
                                Uri uri = Uri.parse(currentPageUrl);
                                browserIntent.setData(uri);
                                context.startActivity(browserIntent);
                            }
                            // The lists are rebuilt after every button so the next dialog starts
                            // from fresh items.
                            buildMenuItems();
                        }
                    });
                    buttonList.add(btn);
                }
                shareDialog = new MoreDialog(context, shareContent, buttonList);
                shareDialog.show();
                break;
        }
    }

    private boolean handleUrl(String url) {
        // The base URL is rewritten first, and each scheme test below runs against the rewritten
        // string.
        url = DeepLinkHandler.replaceBaseUrl(url);
        // HTTP pages load in this WebView. Headers, and a fresh app-info entry, are added only
        // when the host matches the starting URL.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            if (sendsHeaders(url)) {
                applyAitHeader(url);
                webView.loadUrl(url, headers);
            } else {
                webView.loadUrl(url);
            }
            return true;
        } else if (DeepLinkHandler.isAppScheme(url)) {
            Intent intent;
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                return false;
            }
            DeepLinkHandler.handleIntent(context, intent);
            return true;
        } else if (url.startsWith("appshare://")) {
            Intent intent;
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                return false;
            }
            DeepLinkHandler.handleShareIntent(LinkWebActivity.this, intent);
            return true;
        } else {
            // Any other scheme, such as a phone or mail link, is offered to an external app. If no
            // app accepts it, startActivity throws and false lets the WebView handle the URL.
            try {
                Uri uri = Uri.parse(url);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return true;
            } catch (Exception exception) {
                return false;
            }
        }
    }

    private void buildMenuItems() {
        // Clearing first keeps repeated calls from stacking duplicate items. This runs after every
        // page finish and every menu click.
        buttonTitles.clear();
        buttonIcons.clear();
        if (operation == 1) {
            String url = getCurrentUrl();
            if (webView != null) {
                String formatUrl = url + AppConfig.packageName + StringUtils.toInt(UserSession.getSqh());
                formatUrl = CryptoUtils.md5(formatUrl);
                formatUrl = formatUrl.toLowerCase();
            }
        }
        // Titles and icons are added in the same order so each index pairs a title with its icon.
        buttonTitles.add("复制链接");
        buttonTitles.add("刷新");
        buttonTitles.add("浏览器中打开");
        buttonIcons.add(R.drawable.share_o_copy);
        buttonIcons.add(R.drawable.share_o_refresh);
        buttonIcons.add(R.drawable.share_o_ie_a);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WebView is paused and resumed along with the activity, so page timers and media
        // follow the screen's visibility.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setNavAlpha(int alpha) {
        int base;
        try {
            // A color string that cannot be parsed falls back to black instead of failing the
            // scroll handler.
            base = Color.parseColor(navBgColor);
        } catch (Exception e) {
            base = Color.parseColor("#000000");
        }
        int[] colors = new int[2];
        colors[0] = base;
        // A top-to-bottom gradient runs from the opaque color to the same RGB at the scroll alpha.
        // At alpha 0 the bar fades to transparent at its bottom edge, and at 255 it is a solid
        // color.
        colors[1] = Color.argb(alpha, Color.red(base), Color.green(base), Color.blue(base));
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        transformLayout.setBackgroundDrawable(gradientDrawable);
    }

    @Override
    public void onBackPressed() {
        // If the page hid the bottom bar, posting "visible" through the bus shows it again before
        // navigating.
        if (toolbarHiddenByPage) {
            RxBus.getInstance().post(Event.create(20004, "visible"));
            toolbarHiddenByPage = false;
        }
        AppLogger.logInfo("the Url is " + url + "\n the current url is " + currentUrl);
        // Back goes through WebView history only while the current page does not start with the
        // starting URL. For example, at the starting URL itself, or at that URL plus a query
        // string, back closes the screen.
        if (webView.canGoBack() && !webView.getUrl().startsWith(url)) {
            closeButton.setVisibility(View.VISIBLE);
            clearCacheOnFinish = false;
            webView.goBack();
            // After going back, the toolbar returns to the default color and navBgColor is reset,
            // so the next scroll fade uses it.
            if (!StringUtils.isEmpty(defaultNavColor)) {
                navBgColor = defaultNavColor;
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                int color = Color.parseColor(navBgColor);
                toolbar.setBackgroundColor(color);
            }
        } else {
            finishWithSlideOut();
        }
    }

    @JavascriptInterface
    public void setWebTitle(final String pageTitle) {
        // JavaScript interface methods run on a WebView background thread, so view updates are
        // posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!StringUtils.isEmpty(pageTitle)) {
                    titleView.setText(pageTitle);
                    transformTitle.setText(pageTitle);
                }
                // The vertical-title field is cleared before the page is asked for its yb_vtitle
                // tag. If a value is set, it replaces the toolbar title.
                webVTitle = "";
                sendMetaToJs("yb_vtitle", "getWebVtitle");
                if (!StringUtils.isEmpty(webVTitle)) {
                    titleView.setText(webVTitle);
                    transformTitle.setText(title);
                }
                // The error asset reports "error.html" as its title, and that text is blanked
                // rather than shown.
                if ("error.html".equals(titleView.getText().toString())) {
                    titleView.setText("");
                    transformTitle.setText("");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The WebView is cleared and destroyed, then set to null. The progress callback and
        // sendMetaToJs check for null because of this.
        if (webView != null) {
            webView.clearCache(true);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    private class ViewDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    private void sendMetaToJs(String metaName, String callbackName) {
        if (webView != null) {
            // Builds a script that reads the named meta tag's content and passes it to the given
            // window.success method. When the tag is absent, querySelector returns null and the
            // script stops before the call.
            webView.loadUrl("javascript:window.success." + callbackName + "(document.querySelector('meta[name=\"" + metaName + "\"]').getAttribute('content'));");
        }
    }

    private void setNavVisible(boolean visible) {
        // A page that asked for the navigation bar to be hidden keeps the header hidden in every
        // orientation.
        if (navHidden) {
            headerLayout.setVisibility(View.GONE);
        } else {
            headerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        AppLogger.logInfo("=====<<<  onConfigurationChanged  >>>=====");
        super.onConfigurationChanged(newConfig);
        // Landscape hides the header and portrait shows it again. The portrait flag records which
        // one applies.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AppLogger.logInfo("   现在是横屏1");
            setNavVisible(false);
            portrait = false;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            AppLogger.logInfo("   现在是竖屏1");
            setNavVisible(true);
            portrait = true;
        }
    }

    @JavascriptInterface
    public void YBSlide(String title, String imgs, String currentImg, String shareImgs) {
        // Opens the full image viewer. An empty image list does nothing.
        if (!StringUtils.isEmpty(imgs)) {
            int index = -1;
            String[] tempImgs;
            String[] intros = null;
            // Three input forms are accepted: a JSON list of objects carrying img and intro, a
            // "|"-separated list such as "a|b|c", or a single URL. Intros exist only for the JSON
            // form and are null otherwise.
            if (imgs.contains("{")) {
                List<SlideBean> list = CommonUtil.fromJsonList(imgs, new TypeToken<ArrayList<SlideBean>>() {
                });
                tempImgs = new String[list.size()];
                intros = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    tempImgs[i] = list.get(i).getImg();
                    intros[i] = list.get(i).getIntro();
                }
            } else if (imgs.contains("|")) {
                tempImgs = imgs.split("\\|");
            } else {
                tempImgs = new String[]{imgs};
            }
            // The start index is the last position equal to currentImg and falls back to 0. With
            // "a|b|c", "b" gives 1 and an unknown "z" gives 0.
            if (!StringUtils.isEmpty(currentImg)) {
                for (int i = 0; i < tempImgs.length; i++) {
                    if (TextUtils.equals(tempImgs[i], currentImg)) {
                        index = i;
                    }
                }
                index = index < 0 ? 0 : index;
            } else {
                index = 0;
            }
            Intent intent = new Intent(context, SlideImageActivity.class);
            intent.putExtra("image_urls", tempImgs);
            intent.putExtra("image_intros", intros);
            intent.putExtra("image_index", index);
            intent.putExtra("image_title", title);
            intent.putExtra("image_share", shareImgs);
            // The page URL is passed for sharing only when it is an http or https page.
            if (StringUtils.toSafeString(currentUrl).startsWith("http")) {
                intent.putExtra("share_url", currentUrl);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        }
    }

    @JavascriptInterface
    public void YBSlideMini(String title, String imgs, String currentImg, String shareImgs) {
        // Same parsing and index rule as YBSlide, but the smaller viewer gets only the image list
        // and the index, with no title, intros or share data.
        if (!StringUtils.isEmpty(imgs)) {
            int index = -1;
            String[] tempImgs;
            if (imgs.contains("{")) {
                List<SlideBean> list = CommonUtil.fromJsonList(imgs, new TypeToken<ArrayList<SlideBean>>() {
                });
                tempImgs = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    tempImgs[i] = list.get(i).getImg();
                }
            } else if (imgs.contains("|")) {
                tempImgs = imgs.split("\\|");
            } else {
                tempImgs = new String[]{imgs};
            }
            if (!StringUtils.isEmpty(currentImg)) {
                for (int i = 0; i < tempImgs.length; i++) {
                    if (TextUtils.equals(tempImgs[i], currentImg)) {
                        index = i;
                    }
                }
                index = index < 0 ? 0 : index;
            } else {
                index = 0;
            }
            Intent intent = new Intent(context, SlideImageMiniActivity.class);
            intent.putExtra("image_urls", tempImgs);
            intent.putExtra("image_index", index);
            startActivity(intent);
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        }
    }

    @JavascriptInterface
    public void getBackBtnStyle(final String style) {
        if (!StringUtils.isEmpty(style)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // "0" tints the back icon black and "1" tints it white. Any other style leaves
                    // the icon unchanged.
                    if (style.equals("0")) {
                        tintIcon(leftIcon, R.color.black);
                    } else if (style.equals("1")) {
                        tintIcon(leftIcon, R.color.white);
                    }
                }
            });
        }
    }

    private void tintIcon(ImageView imageView, @ColorRes int color) {
        // setImageTintList exists from API 21, so older devices keep the untinted icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorStateList csl = ColorStateList.valueOf(ContextCompat.getColor(context, color));
            imageView.setImageTintList(csl);
        }
    }

    @JavascriptInterface
    public void getWebVtitle(String vtitle) {
        // Both the plain and the yb_ callback names set the same field, so the page may use either
        // one.
        webVTitle = vtitle;
    }

    @JavascriptInterface
    public void yb_getWebVtitle(String vtitle) {
        webVTitle = vtitle;
    }

    @JavascriptInterface
    public void getShareTitle(String shareTitle) {
        // An empty value is ignored so that a title already set is not overwritten. The yb_
        // variant follows the same rule.
        if (!StringUtils.isEmpty(shareTitle)) {
            this.shareTitle = shareTitle;
        }
    }

    @JavascriptInterface
    public void yb_getShareTitle(String shareTitle) {
        if (!StringUtils.isEmpty(shareTitle)) {
            this.shareTitle = shareTitle;
        }
    }

    @JavascriptInterface
    public void getShareIntro(String shareIntro) {
        if (!StringUtils.isEmpty(shareIntro)) {
            this.shareIntro = shareIntro;
        }
    }

    @JavascriptInterface
    public void yb_getShareIntro(String shareIntro) {
        if (!StringUtils.isEmpty(shareIntro)) {
            this.shareIntro = shareIntro;
        }
    }

    @JavascriptInterface
    public void getDescription(String description) {
        // Unlike the title and intro callbacks, this and the other setters below store the value
        // as given, even when it is empty or null.
        this.description = description;
    }

    @JavascriptInterface
    public void yb_getDescription(String description) {
        this.description = description;
    }

    @JavascriptInterface
    public void getShareCallback(String callBack) {
        this.shareCallback = callBack;
    }

    @JavascriptInterface
    public void yb_getShareCallback(String callBack) {
        this.shareCallback = callBack;
    }

    @JavascriptInterface
    public void getShareImg(String shareImg) {
        this.shareImage = shareImg;
    }

    @JavascriptInterface
    public void yb_getShareImg(String shareImg) {
        this.shareImage = shareImg;
    }

    @JavascriptInterface
    public void getShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    @JavascriptInterface
    public void yb_getShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    @JavascriptInterface
    public void yb_share() {
        try {
            // Lets the page start the same share flow as tapping the right icon. The click is
            // posted to the UI thread because this method runs on a WebView background thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rightIcon.performClick();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void yb_share_data(String shareData) {
        // The JSON saved here takes precedence over the meta-tag fields on the next share click.
        // onPageStarted clears it when a new page starts loading.
        this.shareData = shareData;
    }
}
