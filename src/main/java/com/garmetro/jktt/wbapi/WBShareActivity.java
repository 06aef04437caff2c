/*
 * Shares text, an image and a web link through the Weibo client and closes once the client
 * answers. initShare registers the app, reads shareText, shareUrl and shareImage from the
 * launching intent and, if the client is installed, loads the image on a worker thread. The worker
 * then posts message 10001, so the main-thread handler calls startShare, and dispatchShare then
 * picks either a multi-part request or a webpage-only request. The client's answer arrives through
 * onNewIntent, or through initShare after a recreation, and onResponse shows a toast and finishes.
 * Bitmaps fall back to the app logo when no image was loaded.
 */
package com.garmetro.jktt.wbapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.garmetro.jktt.R;
import com.garmetro.jktt.base.BaseActivity;
import com.garmetro.jktt.constant.AppConfig;
import com.garmetro.mylibrary.image.ImageLoader;
import com.garmetro.mylibrary.event.Event;
import com.garmetro.mylibrary.event.RxBus;
import com.garmetro.mylibrary.util.DisplayUtil;
import com.garmetro.mylibrary.util.StringUtils;
import com.garmetro.mylibrary.widget.CenterToast;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

/**
 * 分享的Activity.
 */
public class WBShareActivity extends BaseActivity implements IWeiboHandler.Response {
    /**
     * Created and registered in initShare, and used by onNewIntent, so it must be set before any
     * Weibo response arrives.
     */
    private IWeiboShareAPI shareApi = null;
    private String shareText;
    private String shareUrl;
    /**
     * Either an http(s) URL or a local file path; empty or null means no picture was supplied.
     */
    private String shareImage = "";
    /**
     * imageBitmap feeds the image part and thumbBitmap the webpage thumbnail; the loader thread
     * fills them, and the getters replace nulls with the logo.
     */
    private Bitmap imageBitmap;
    private Bitmap thumbBitmap;

    /**
     * Created on the thread that constructs the activity, so a message posted from the loader
     * thread runs startShare on the main thread; only what 10001 is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10001:
                    startShare();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        initListeners();
        initShare(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onInitialize() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 初始化分享
     */
    protected void initShare(Bundle savedInstanceState) {
        shareApi = WeiboShareSDK.createWeiboAPI(this, AppConfig.sinaAppId);
        shareApi.registerApp();
        if (savedInstanceState != null) {
            // Activity 被重新创建时，接收微博客户端返回的结果
            shareApi.handleWeiboResponse(getIntent(), this);
        }
        // The share data is read first: without the Weibo client, share text means a share failed.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.shareText = extras.getString("shareText");
            this.shareUrl = extras.getString("shareUrl");
            this.shareImage = extras.getString("shareImage");
        }
        boolean install = shareApi.isWeiboAppInstalled();
        if (install) {
            //加载图片
            loadShareImage();
        } else {
            if (!TextUtils.isEmpty(shareText)) { // 启动分享
                CenterToast.getInstance(context).showText("分享失败，没有安装微博客户端");
            } else { // 启动登录
                // With no share text the caller gets RESULT_FIRST_USER rather than the default
                // cancelled result.
                setResult(RESULT_FIRST_USER);
            }
            // Both cases close at once with the push-left transition, and no share request is
            // sent.
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    private void loadShareImage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Remote URLs are downloaded scaled to 150 dp square and leave thumbBitmap null,
                // so the webpage later gets the logo thumbnail; local files are decoded in full,
                // and a compressed copy becomes the thumbnail.
                if (!StringUtils.isEmpty(shareImage)) {
                    if (shareImage.startsWith("http://") || shareImage.startsWith("https://")) {
                        imageBitmap = ImageLoader.loadBitmapResized(context, shareImage,
                                DisplayUtil.dip2px(context, 150f), DisplayUtil.dip2px(context, 150f));
                    } else {
                        imageBitmap = BitmapFactory.decodeFile(shareImage);
                        thumbBitmap = ImageLoader.compressBitmap(imageBitmap, 32 * 2560);
                    }
                }
                // Posted whether or not an image loaded, so control always returns to startShare
                // on the main thread.
                handler.sendEmptyMessage(10001);
            }
        }).start();
    }

    private void startShare() {
        // Empty share text ends the activity without contacting Weibo; otherwise the app is
        // registered again before dispatching.
        if (!TextUtils.isEmpty(shareText)) {
            shareApi.registerApp();
            dispatchShare();
        } else {
            finish();
        }
    }

    /**
     * @see {@link Activity#onNewIntent}
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 从微博返回到当前应用时，接收微博客户端返回的数据
        shareApi.handleWeiboResponse(intent, this);
    }

    /**
     * 响应微博客户端请求
     */
    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Codes other than 0 and 2 show no toast, but every response closes the activity; only
        // success also posts event 20011 on RxBus.
        switch (baseResponse.errCode) {
            case 0:
                CenterToast.getInstance(this).showText("分享成功！");
                RxBus.getInstance().post(Event.create(20011, null));
                break;
            case 2:
                CenterToast.getInstance(this).showText("分享出错！");
                break;
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity result closes this screen.
        finish();
    }

    /**
     * 派遣分享
     */
    private void dispatchShare() {
        // A client without share API support gets a toast, and the activity closes without
        // sending.
        boolean isSupport = shareApi.isWeiboAppSupportAPI();
        if (isSupport) {
            int supportApi = shareApi.getWeiboAppSupportAPI();
            if (supportApi >= 10351) {
                sendMultiMessage();// 发送请求消息到微博，唤起微博分享界面。
            } else {
                sendSingleMessage();
            }
        } else {
            CenterToast.getInstance(this).showText("暂不支持分享！");
            finish();
        }

    }

    /**
     * 当{@link IWeiboShareAPI#getWeiboAppSupportAPI()} >= 10351 时，
     * 同时分享文本、图片以及网页。
     */
    private void sendMultiMessage() {

        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // The image part always carries a bitmap, because getImageObj falls back to the logo, and
        // getWebpageObj may likewise set the logo as the thumbnail.
        weiboMessage.textObject = getTextObj();
        weiboMessage.imageObject = getImageObj();
        weiboMessage.mediaObject = getWebpageObj();

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        shareApi.sendRequest((Activity) context, request);

    }

    /**
     * 当{@link IWeiboShareAPI#getWeiboAppSupportAPI()} < 10351 时，只分享网页。
     */
    private void sendSingleMessage() {

        // 1. 初始化微博的分享消息
        WeiboMessage weiboMessage = new WeiboMessage();
        // 网页对象
        weiboMessage.mediaObject = getWebpageObj();

        // 2. 初始化从第三方到微博的消息请求
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        shareApi.sendRequest((Activity) context, request);
    }

    /**
     * 网页对象
     */
    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        // A null thumbnail, as after a remote image or no image, becomes the logo, and the field
        // keeps it for later calls.
        if (thumbBitmap == null) {
            thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo_us);
        }
        // A fresh GUID is generated on each call, so each request carries a new webpage id.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = "驾考头条";
        // The description is the share text and actionUrl is the link, both from the launching
        // intent; either is null if its extra was absent.
        mediaObject.description = shareText;
        // 设置缩略图
        mediaObject.setThumbImage(thumbBitmap);
        mediaObject.actionUrl = shareUrl;
        mediaObject.defaultText = "Webpage 默认文案";
        return mediaObject;
    }

    /**
     * 图片对象
     */
    private ImageObject getImageObj() {
        ImageObject mediaObject = new ImageObject();
        // Same fallback as the thumbnail: the full-size logo stands in for a missing picture and
        // stays in the field.
        if (imageBitmap == null) {
            imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo_us);
        }
        mediaObject.setImageObject(imageBitmap);
        return mediaObject;
    }

    /**
     * 文本对象
     */
    private TextObject getTextObj() {
        TextObject mediaObject = new TextObject();
        mediaObject.text = shareText;
        return mediaObject;
    }
}
