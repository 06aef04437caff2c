/*
 * Screen with no views that shares a link to Qzone through the Tencent SDK and closes itself when
 * done. initData needs both the QQ and Qzone packages; if either is missing, it closes the screen
 * with a fade and no toast. Otherwise it reads the title, summary, target URL and one image URL
 * from the extras, creates the Tencent instance and starts a thread whose runnable calls doShare.
 * doShare builds the request Bundle from those fields and calls shareToQzone. QQZoneShareCallback
 * closes the screen on every outcome and posts an event with code 20011 on success.
 */
package com.garmetro.jktt.qqapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.garmetro.jktt.R;
import com.garmetro.jktt.base.BaseActivity;
import com.garmetro.jktt.constant.AppConfig;
import com.garmetro.mylibrary.event.Event;
import com.garmetro.mylibrary.event.RxBus;
import com.garmetro.mylibrary.util.NetworkUtils;
import com.garmetro.mylibrary.widget.CenterToast;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QQZoneShareActivity extends BaseActivity {

    private String summary;
    private String title;
    private String targetUrl;
    /**
     * Holds at most one URL, added in initData; it is sent as a list because doShare puts it with
     * putStringArrayList.
     */
    ArrayList<String> imageUrls = new ArrayList<>();
    private Tencent tencentApi;

    Handler handler = new Handler(){
        public void handleMessage(Message msg){

        }
    };

    Runnable shareRunnable = new Runnable(){
        @Override
        public void run(){
            doShare();
            handler.sendMessage(handler.obtainMessage());
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initListeners();
        initData();
    }

    @Override
    protected void initViews() {}


    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        boolean isMobileQQInstall = NetworkUtils.isAppInstalled(context, "com.tencent.mobileqq");
        // The && short-circuits, so the Qzone lookup runs only when QQ is present, and a true
        // value here already means QQ is installed.
        boolean isQzoneIntsall = isMobileQQInstall && NetworkUtils.isAppInstalled(context, "com.qzone");
        if (isMobileQQInstall && isQzoneIntsall) {
            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {
                String imageUrl = bundle.getString("imageUrl");
                targetUrl = bundle.getString("targetUrl");
                summary = bundle.getString("summary");
                title = bundle.getString("title");
                // A missing or empty image URL is not added, so the share then carries an empty
                // list instead of a null entry.
                if (!TextUtils.isEmpty(imageUrl)) {
                    imageUrls.add(imageUrl);
                }
            }
            // Here the instance is built from the application context, while the QQ screen passes
            // its own context field.
            tencentApi = Tencent.createInstance(AppConfig.qqAppId, getApplicationContext());
            startShare();
        } else {
            finish();
            overridePendingTransition(R.anim.alpha_in ,R.anim.alpha_out);
        }
    }

    @Override
    public void onClick(View v) {

    }

    private void doShare(){
        Bundle bundle=new Bundle();
        bundle.putInt("req_type", 1);
        //分享的标题
        bundle.putString("title", title);
        //分享的消息摘要
        bundle.putString("summary", summary);
        //这条分享消息被点击后的跳转URL
        bundle.putString("targetUrl",targetUrl);
        //分享图片的URL列表
        bundle.putStringArrayList("imageUrl", imageUrls);
        // Reads title, summary, targetUrl and imageUrls when it runs, so initData has to fill them
        // before startShare starts the thread.
        tencentApi.shareToQzone(this, bundle,new QQZoneShareCallback());
    }


    private void startShare() {
        Thread shareThread = new Thread(shareRunnable);
        shareThread.start();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK's result arrives here and goes to a new QQZoneShareCallback, which closes the
        // screen.
        Tencent.onActivityResultData(requestCode, resultCode, data,new QQZoneShareCallback());
    }

    /**
     * Success shows a toast and posts the bus event, error shows only a toast, and cancel just
     * closes; every case closes the screen with the same fade.
     */
    private class QQZoneShareCallback implements IUiListener {
        @Override
        public void onComplete(Object response) {
            CenterToast.getInstance(QQZoneShareActivity.this).showText("分享成功！");
            RxBus.getInstance().post(Event.create(20011, null));
            finish();
            overridePendingTransition(R.anim.alpha_in ,R.anim.alpha_out);
        }

        @Override
        public void onError(UiError e) {
            CenterToast.getInstance(QQZoneShareActivity.this).showText("分享异常！");
            finish();
            overridePendingTransition(R.anim.alpha_in ,R.anim.alpha_out);
        }

        @Override
        public void onCancel() {
            finish();
            overridePendingTransition(R.anim.alpha_in ,R.anim.alpha_out);
        }

    }


}
