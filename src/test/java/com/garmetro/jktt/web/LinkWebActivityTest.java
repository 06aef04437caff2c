/*
 * Checks the article reader activity end to end against the test server. It covers the two ways
 * the reader is opened (a headline tap and a view intent) and the HTTP headers it attaches to
 * each. It also covers back and close handling, holding back headers and location from other
 * sites, returning to a sub-page after login, refresh and the offline error page, and the
 * JavaScript bridge calls for sharing and for image viewers. Most tests open the reader with
 * openArticle and then inspect the WebView shadow's last loaded URL and headers.
 */
package com.garmetro.jktt.web;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.garmetro.jktt.AppTestBase;
import com.garmetro.jktt.R;
import com.garmetro.jktt.activity.MainActivity;
import com.garmetro.jktt.bean.UserInfo;
import com.garmetro.jktt.image.activity.SlideImageActivity;
import com.garmetro.jktt.image.activity.SlideImageMiniActivity;
import com.garmetro.jktt.login.activity.NewLoginActivity;
import com.garmetro.jktt.widget.MoreDialog;
import com.garmetro.jktt.wxapi.WXEntryActivity;
import com.garmetro.mylibrary.event.RxBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static com.garmetro.jktt.InstalledApps.bridge;
import static com.garmetro.jktt.InstalledApps.finishPage;
import static com.garmetro.jktt.InstalledApps.install;
import static com.garmetro.jktt.InstalledApps.openArticle;
import static com.garmetro.jktt.InstalledApps.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LinkWebActivityTest extends AppTestBase {

    @Test
    public void headlineOrViewIntentOpensArticleWithHeaders() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The headline list fills asynchronously from the server, so the tap must wait until at
        // least one row exists.
        waitFor(() -> ((ListView) main.findViewById(R.id.lv_headlines)).getCount() > 0);
        ListView list = main.findViewById(R.id.lv_headlines);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(LinkWebActivity.class.getName(), started.getComponent().getClassName());
        // The headline's article URL travels in the _URL extra; the reader loads this exact
        // string.
        String url = started.getStringExtra("_URL");
        assertTrue(url, url.endsWith("/article/1001.html"));

        LinkWebActivity reader = Robolectric.buildActivity(LinkWebActivity.class, started).setup().get();
        ShadowWebView web = shadowOf(webView(reader));
        assertEquals(url, web.getLastLoadedUrl());
        Map<String, String> headers = web.getLastAdditionalHttpHeaders();
        // The referer is a fixed http URL built from the package name, not the page's own origin.
        assertEquals("http://com.garmetro.jktt/", headers.get("referer"));
        // A plain article gets the separate session headers, SQH and SQHKEY, and not the combined
        // Garmetro-Appinfo header.
        assertTrue(headers.containsKey("Garmetro-Appinfo-SQH") && headers.containsKey("Garmetro-Appinfo-SQHKEY"));
        assertFalse(headers.containsKey("Garmetro-Appinfo"));

        // With the _ait=base parameter and the URL given as the intent's data, the reader sends a
        // non-empty Garmetro-Appinfo header instead.
        url = server.baseUrl() + "/article/1002.html?_ait=base";
        reader = Robolectric.buildActivity(LinkWebActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        web = shadowOf(webView(reader));
        assertEquals(url, web.getLastLoadedUrl());
        assertFalse(web.getLastAdditionalHttpHeaders().get("Garmetro-Appinfo").isEmpty());
    }

    @Test
    public void titleBackWalksHistoryThenClose() {
        String first = server.baseUrl() + "/article/1001.html";
        String second = server.baseUrl() + "/article/1002.html";
        LinkWebActivity reader = openArticle(first);
        WebView webView = webView(reader);
        // The page title set through the bridge is shown in the reader's title bar.
        bridge(reader).setWebTitle("第一页");
        assertEquals("第一页", ((TextView) reader.findViewById(R.id.tv_transform_title)).getText().toString());

        // A same-site link is consumed and loaded by the reader itself, so it becomes the last
        // loaded URL.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, second));
        assertEquals(second, shadowOf(webView).getLastLoadedUrl());
        // Reports the second page as finished, so the reader knows it now has history to go back
        // through.
        finishPage(reader, second);
        // With history present, the left icon calls goBack exactly once and leaves the activity
        // open.
        reader.findViewById(R.id.iv_left_1).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(reader.isFinishing());
        // The second left icon is visible once the user has moved past the first page, and it
        // closes the reader outright.
        View close = reader.findViewById(R.id.iv_left_2);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void otherSitesGetNoSessionHeadersNorLocation() {
        String url = server.baseUrl() + "/article/1001.html";
        LinkWebActivity reader = openArticle(url);
        WebView webView = webView(reader);
        // Starts at true, so the assertion below passes only if the prompt callback really ran
        // with allow set to false.
        boolean[] granted = {true};
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // A geolocation prompt from another origin is refused and not remembered.
        chrome.onGeolocationPermissionsShowPrompt("https://other.example", (origin, allow, retain) -> granted[0] = allow);
        assertFalse(granted[0]);

        // Without headers (operation 2) a link on the same site gets none either.
        LinkWebActivity plain = Robolectric.buildActivity(LinkWebActivity.class, new Intent(Intent.ACTION_VIEW)
                .putExtra("_URL", url).putExtra("OPERATION", 2)).setup().get();
        shadowOf(webView(plain)).getWebViewClient().shouldOverrideUrlLoading(webView(plain), server.baseUrl() + "/article/1002.html");
        // Null means loadUrl was called without a header map at all.
        assertNull(shadowOf(webView(plain)).getLastAdditionalHttpHeaders());

        String other = "https://other.example/page.html";
        // A link to another site is still loaded inside the reader, but without the referer or
        // session headers.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, other));
        assertEquals(other, shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(webView).getLastAdditionalHttpHeaders());
        finishPage(reader, other);
        ((PtrFrameLayout) reader.findViewById(R.id.store_house_ptr_frame)).autoRefresh(true);
        assertEquals(other, shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(webView).getLastAdditionalHttpHeaders());
    }

    @Test
    public void loginFromSubPageReturnsToIt() {
        String first = server.baseUrl() + "/article/1001.html";
        String second = server.baseUrl() + "/article/1002.html";
        // Opened with OPERATION 1, the reader shows the tv_right_1 button that starts login.
        LinkWebActivity reader = Robolectric.buildActivity(LinkWebActivity.class, new Intent(Intent.ACTION_VIEW)
                .putExtra("_URL", first).putExtra("OPERATION", 1)).setup().get();
        finishPage(reader, first);
        // Two finished pages leave the second as the current one.
        finishPage(reader, second);
        reader.findViewById(R.id.tv_right_1).performClick();
        assertEquals(NewLoginActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        // A UserInfo posted on the bus stands in for a completed login; the reader must reload the
        // page the user was on, not the first page.
        RxBus.getInstance().post(new UserInfo());
        assertEquals(second, shadowOf(webView(reader)).getLastLoadedUrl());
    }

    @Test
    public void pullToRefreshAndErrorPageReload() {
        String url = server.baseUrl() + "/article/1003.html";
        LinkWebActivity reader = openArticle(url);
        WebView webView = webView(reader);
        ((PtrFrameLayout) reader.findViewById(R.id.store_house_ptr_frame)).autoRefresh(true);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // A host lookup failure swaps in the bundled error page and shows the ly_no_wlan overlay.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", url);
        assertEquals("file:///android_asset/web/error.html", shadowOf(webView).getLastLoadedUrl());
        View noWlan = reader.findViewById(R.id.ly_no_wlan);
        assertEquals(View.VISIBLE, noWlan.getVisibility());
        // Tapping the overlay reloads the article itself, not the error page, and does so with the
        // headers (referer included).
        noWlan.performClick();
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getLastAdditionalHttpHeaders().containsKey("referer"));
    }

    @Test
    public void bridgeShareOpensMenuWithPageShareData() throws Exception {
        // Installing the WeChat package makes the first share target visible in the menu.
        install("com.tencent.mm");
        String url = server.baseUrl() + "/article/1001.html";
        LinkWebActivity reader = openArticle(url);
        // The title, intro and URL set through the bridge are kept until yb_share opens the menu.
        bridge(reader).getShareTitle("页面分享标题");
        bridge(reader).getShareIntro("页面简介");
        bridge(reader).getShareUrl("https://share.example/a");
        bridge(reader).yb_share();
        Intent wx = shareToWeChat(reader);
        assertEquals("页面分享标题", wx.getStringExtra("title"));
        assertEquals("页面简介", wx.getStringExtra("sentText"));
        assertEquals("https://share.example/a", wx.getStringExtra("url"));

        // JSON share data replaces the title and URL set earlier; the intro is not checked here.
        bridge(reader).yb_share_data("{\"share_title\":\"数据标题\",\"share_url\":\"https://share.example/b\"}");
        bridge(reader).yb_share();
        wx = shareToWeChat(reader);
        assertEquals("数据标题", wx.getStringExtra("title"));
        assertEquals("https://share.example/b", wx.getStringExtra("url"));

        bridge(reader).setWebTitle("文档标题");
        // After the page finishes loading again, the earlier share data no longer applies: the
        // title falls back to the document title, the URL to the page URL, and the image to a
        // default share image.
        finishPage(reader, url);
        bridge(reader).yb_share();
        wx = shareToWeChat(reader);
        assertEquals("文档标题", wx.getStringExtra("title"));
        assertEquals(url, wx.getStringExtra("url"));
        assertTrue(wx.getStringExtra("shareImage").endsWith("/share_image_6_0.jpg"));
    }

    /**
     * Taps the first share target in the open menu and returns the intent for the WeChat share
     * screen.
     */
    private static Intent shareToWeChat(LinkWebActivity reader) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MoreDialog && dialog.isShowing());
        dialog.findViewById(R.id.tv_share_one).performClick();
        Intent wx = shadowOf(reader).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        return wx;
    }

    @Test
    public void bridgeSlidesOpenImageViewers() {
        String url = server.baseUrl() + "/article/1001.html";
        LinkWebActivity reader = openArticle(url);
        // JSON items give URLs and optional intros; the current image "b.png" is at position 1, so
        // image_index is 1.
        bridge(reader).YBSlide("图集", "[{\"img\":\"a.png\",\"intro\":\"甲\"},{\"img\":\"b.png\"}]", "b.png", "{}");
        Intent slide = shadowOf(reader).getNextStartedActivity();
        assertEquals(SlideImageActivity.class.getName(), slide.getComponent().getClassName());
        assertArrayEquals(new String[]{"a.png", "b.png"}, slide.getStringArrayExtra("image_urls"));
        assertEquals("甲", slide.getStringArrayExtra("image_intros")[0]);
        assertEquals(1, slide.getIntExtra("image_index", -1));

        // The mini viewer also accepts a pipe-separated list: "c.png" is third, so image_index is
        // 2.
        bridge(reader).YBSlideMini("", "a.png|b.png|c.png", "c.png", "");
        Intent mini = shadowOf(reader).getNextStartedActivity();
        assertEquals(SlideImageMiniActivity.class.getName(), mini.getComponent().getClassName());
        assertEquals(2, mini.getIntExtra("image_index", -1));

        // The mini viewer parses the same JSON form as YBSlide.
        bridge(reader).YBSlideMini("", "[{\"img\":\"a.png\"},{\"img\":\"b.png\"}]", "b.png", "");
        mini = shadowOf(reader).getNextStartedActivity();
        assertEquals(SlideImageMiniActivity.class.getName(), mini.getComponent().getClassName());
        assertArrayEquals(new String[]{"a.png", "b.png"}, mini.getStringArrayExtra("image_urls"));
        assertEquals(1, mini.getIntExtra("image_index", -1));

        // While the first page is still loading there is no page link to share.
        LinkWebActivity loading = Robolectric.buildActivity(LinkWebActivity.class, new Intent(Intent.ACTION_VIEW)
                .putExtra("_URL", url)).setup().get();
        bridge(loading).YBSlide("图集", "a.png", "", "");
        // Here no page has finished loading, so no share_url extra is added.
        assertFalse(shadowOf(loading).getNextStartedActivity().hasExtra("share_url"));
    }
}
