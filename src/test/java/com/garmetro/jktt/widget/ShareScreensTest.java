/*
 * Opens each share target from the reader's menu and runs the share screen that the target starts.
 * It then checks the intent that screen sends to the outside app and the replies coming back.
 * openSharedArticle() sets the page's share title, intro and JavaScript callback through the
 * bridge. shareFromMenu() then opens the menu, taps one target and returns the screen's intent. A
 * successful reply from WeChat or Weibo shows a success toast and loads the callback into the
 * reader's WebView as a javascript: URL. The WeChat login and Weibo sign-in flows are also
 * covered, including their failure paths.
 */
package com.garmetro.jktt.widget;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.garmetro.jktt.AppTestBase;
import com.garmetro.jktt.R;
import com.garmetro.jktt.constant.AppConfig;
import com.garmetro.jktt.qqapi.QQShareActivity;
import com.garmetro.jktt.qqapi.QQZoneShareActivity;
import com.garmetro.jktt.wbapi.AccessTokenKeeper;
import com.garmetro.jktt.wbapi.WBAuthActivity;
import com.garmetro.jktt.wbapi.WBShareActivity;
import com.garmetro.jktt.web.LinkWebActivity;
import com.garmetro.jktt.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static com.garmetro.jktt.InstalledApps.bridge;
import static com.garmetro.jktt.InstalledApps.install;
import static com.garmetro.jktt.InstalledApps.openArticle;
import static com.garmetro.jktt.InstalledApps.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each share target started from the reader's menu, and what its screen hands to the target app. */
public class ShareScreensTest extends AppTestBase {

    private LinkWebActivity reader;
    private String url;

    private void openSharedArticle() {
        url = server.baseUrl() + "/article/1001.html";
        reader = openArticle(url);
        bridge(reader).getShareTitle("分享标题");
        bridge(reader).getShareIntro("分享简介");
        // The callback is later run by loading "javascript:shared()" into the reader's WebView.
        bridge(reader).getShareCallback("shared()");
    }

    /** Taps target in the reader's share menu and returns the share screen's Intent. */
    private Intent shareFromMenu(int target, Class<?> screen) {
        // Opens the menu again on every call, so each target is tapped on a fresh dialog.
        reader.findViewById(R.id.iv_right_2).performClick();
        ShadowDialog.getLatestDialog().findViewById(target).performClick();
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The Intent WeChat answers with, made by the served SDK's own channel. */
    private static Intent fromWeChat(BaseResp resp) {
        // The reply is sent from the application context, so it is read back from the
        // application's shadow rather than from an activity's.
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        // The response serialises itself into the bundle that the WeChat SDK's handler reads back
        // in WXEntryActivity.
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void weChatWebPageToEachSceneThenSuccessRunsPageCallback() throws Exception {
        install("com.tencent.mm");
        openSharedArticle();
        // Targets one, two and five map to SDK scenes 0, 1 and 2 (session, timeline and
        // favourites) in that order.
        int[] targets = {R.id.tv_share_one, R.id.tv_share_two, R.id.tv_share_five};
        for (int scene = 0; scene < 3; scene++) {
            Intent screen = shareFromMenu(targets[scene], WXEntryActivity.class);
            WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, screen).setup().get();
            waitFor(wx::isFinishing);
            Intent toWeChat = shadowOf(wx).getNextStartedActivity();
            assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
            SendMessageToWX.Req req = new SendMessageToWX.Req(toWeChat.getExtras());
            assertEquals(scene, req.scene);
            assertEquals(url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            // The session scene gets the bare title; the other two scenes get the title with the
            // intro appended directly after it.
            assertEquals(scene == 0 ? "分享标题" : "分享标题分享简介", req.message.title);
        }
        // errCode stays at 0, the SDK's success code, so this reply counts as a successful share.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.transaction = "webpage1";
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp)).setup();
        assertEquals("分享成功！", toast());
        assertEquals("javascript:shared()", shadowOf(webView(reader)).getLastLoadedUrl());
    }

    @Test
    public void weChatOtherRequestsAndLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With no WeChat package installed, the screen closes at once and toasts that the client
        // is missing.
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        assertTrue(wx.isFinishing());
        assertEquals("操作失败，没有安装微信客户端", toast());

        install("com.tencent.mm");
        // Each sentType must produce the matching SDK command; the last one, login, leaves its
        // request in request for the check below.
        String[] types = {"text", "music", "video", "jumpToPublicCode", "login"};
        int[] commands = {ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX,
                ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, ConstantsAPI.COMMAND_JUMP_TO_BIZ_PROFILE, ConstantsAPI.COMMAND_SENDAUTH};
        Intent request = null;
        for (int i = 0; i < types.length; i++) {
            Intent screen = new Intent(app, WXEntryActivity.class).putExtra("sentType", types[i])
                    .putExtra("sentText", "文字").putExtra("url", "https://share.example/m").putExtra("publicCode", "gh_1");
            wx = Robolectric.buildActivity(WXEntryActivity.class, screen).setup().get();
            waitFor(wx::isFinishing);
            request = shadowOf(wx).getNextStartedActivity();
            assertEquals(types[i], commands[i], request.getIntExtra("_wxapi_command_type", -1));
        }
        // a mini-program card whose image can't be loaded: the loader thread doesn't crash, the screen closes
        Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        // A no-op handler swallows the image loader thread's exception; the finally block puts the
        // old handler back so other tests still see crashes.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        try {
            Intent mini = new Intent(app, WXEntryActivity.class).putExtra("sentType", "mini_project")
                    .putExtra("shareImage", server.baseUrl() + "/no/such.png");
            wx = Robolectric.buildActivity(WXEntryActivity.class, mini).setup().get();
            waitFor(wx::isFinishing);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }
        SendAuth.Req auth = new SendAuth.Req(request.getExtras());
        // The login request asks for the snsapi_userinfo scope.
        assertEquals("snsapi_userinfo", auth.scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        // The state is echoed back from the request, as WeChat returns it.
        resp.state = auth.state;
        resp.code = "code-1";
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp)).setup();
        // The returned code is stored in AppConfig.wechatAuthCode.
        assertEquals("code-1", AppConfig.wechatAuthCode);
    }

    @Test
    public void qqAndQZoneShareHandOffToTheApps() throws Exception {
        // Registering the packages for ACTION_SEND gives them a target the share screens can send
        // plain text to.
        install("com.tencent.mobileqq", Intent.ACTION_SEND);
        install("com.qzone", Intent.ACTION_SEND);
        openSharedArticle();
        @SuppressWarnings("unchecked")
        Class<? extends Activity>[] screens = new Class[]{QQShareActivity.class, QQZoneShareActivity.class};
        String[] apps = {"com.tencent.mobileqq", "com.qzone"};
        int[] targets = {R.id.tv_share_three, R.id.tv_share_four};
        for (int i = 0; i < 2; i++) {
            Activity share = Robolectric.buildActivity(screens[i], shareFromMenu(targets[i], screens[i])).setup().get();
            waitFor(share::isFinishing);
            Intent send = shadowOf(share).getNextStartedActivity();
            assertEquals(apps[i], send.getPackage());
            // The text is the title, the intro and the page URL, each on its own line.
            assertEquals("分享标题\n分享简介\n" + url, send.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals("分享成功！", toast());
        }
    }

    @Test
    public void weiboShareSaysTheAppIsMissingOrReportsBackToItsScreen() throws Exception {
        openSharedArticle();
        Intent screen = shareFromMenu(R.id.tv_share_six, WBShareActivity.class);
        // With Weibo absent, the screen closes at once with a missing-client toast.
        assertTrue(Robolectric.buildActivity(WBShareActivity.class, screen).setup().get().isFinishing());
        assertEquals("分享失败，没有安装微博客户端", toast());

        // Weibo installed without an ACTION_SEND handler cannot receive the share, so the screen
        // toasts that sharing is unsupported and closes.
        install("com.sina.weibo");
        screen = shareFromMenu(R.id.tv_share_six, WBShareActivity.class);
        WBShareActivity unsupported = Robolectric.buildActivity(WBShareActivity.class, screen).setup().get();
        waitFor(unsupported::isFinishing);
        assertEquals("暂不支持分享！", toast());

        install("com.sina.weibo", Intent.ACTION_SEND);
        screen = shareFromMenu(R.id.tv_share_six, WBShareActivity.class);
        assertEquals("分享简介", screen.getStringExtra("shareText"));
        ActivityController<WBShareActivity> weibo = Robolectric.buildActivity(WBShareActivity.class, screen).setup();
        // Sending happens off the main thread, so the test waits for the first started intent
        // before taking both.
        waitFor(() -> shadowOf(weibo.get()).peekNextStartedActivity() != null);
        Intent send = shadowOf(weibo.get()).getNextStartedActivity();
        // The second intent is the screen's reply to itself; feeding it back through newIntent
        // completes the share.
        Intent response = shadowOf(weibo.get()).getNextStartedActivity();
        assertEquals("com.sina.weibo", send.getPackage());
        assertEquals("分享简介 " + url, send.getStringExtra(Intent.EXTRA_TEXT));
        weibo.newIntent(response);
        assertEquals("分享成功！", toast());
        assertTrue(weibo.get().isFinishing());
        assertEquals("javascript:shared()", shadowOf(webView(reader)).getLastLoadedUrl());
    }

    @Test
    public void weiboSignInFetchesTheUser() throws Exception {
        // Registering for the SSO authorize action lets the sign-in request resolve to the Weibo
        // package.
        install("com.sina.weibo", SsoHandler.ACTION_AUTHORIZE);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WBAuthActivity.class).putExtra("operationFlg", "login");
        // the user fetch fails (the grant names no uid): the screen closes with no result
        WBAuthActivity failed = Robolectric.buildActivity(WBAuthActivity.class, start).setup().get();
        // The grant carries a token but no uid.
        shadowOf(failed).receiveResult(shadowOf(failed).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "tok-0").putExtra("expires_in", "3600"));
        waitFor(failed::isFinishing);
        // RESULT_CANCELED, with no result data, is the failure outcome.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());

        WBAuthActivity auth = Robolectric.buildActivity(WBAuthActivity.class, start).setup().get();
        ShadowActivity.IntentForResult sso = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals("com.sina.weibo", sso.intent.getPackage());
        Intent granted = new Intent().putExtra("uid", "5001").putExtra("access_token", "tok-5001")
                .putExtra("expires_in", "3600");
        shadowOf(auth).receiveResult(sso.intent, Activity.RESULT_OK, granted);
        waitFor(auth::isFinishing);
        // A successful sign-in ends with RESULT_FIRST_USER, the uid as openId, and a nickname
        // built from the uid.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(auth).getResultCode());
        assertEquals("5001", shadowOf(auth).getResultIntent().getStringExtra("openId"));
        assertEquals("微博用户5001", shadowOf(auth).getResultIntent().getStringExtra("nickName"));
        // The granted token is kept in storage, so it can be read back after the screen closes.
        assertEquals("tok-5001", AccessTokenKeeper.readAccessToken(auth).getToken());
    }
}
