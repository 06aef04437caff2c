/*
 * Screen with no views that shares a link to QQ through the Tencent SDK and then closes itself.
 * onCreate runs initData, which reads the image URL, target URL, summary, title and mode from the
 * intent extras, uses a fixed title when none is given, creates the Tencent instance and calls
 * startShare. startShare packs the fields into a Bundle and starts a thread that calls shareToQQ.
 * QQShareCallback closes the screen with a fade on completion, error or cancel, and posts an event
 * with code 20011 on success. onActivityResult hands the SDK's result to a new callback.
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

public class QQShareActivity extends BaseActivity {
    private String summary;
    private String targetUrl;
    private String imageUrl;
    private String title;

    private Tencent tencentApi;
    private int shareMode = 0;

    Bundle shareParams = null;
    Handler handler = new Handler(){
        public void handleMessage(Message msg){

        }
    };

    Runnable shareRunnable = new Runnable(){
        @Override
        public void run(){
            doShare(shareParams);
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
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        // When the QQ package is not installed, the screen shows a toast and closes at once, so no
        // Tencent instance is created on that path.
        boolean isInstall = NetworkUtils.isAppInstalled(context, "com.tencent.mobileqq");
        if (isInstall) {
            Bundle bundle = this.getIntent().getExtras();
            // Without extras every field stays null, and only the title gets the fallback below.
            if (bundle != null) {
                imageUrl = bundle.getString("imageUrl");
                targetUrl = bundle.getString("targetUrl");
                summary = bundle.getString("summary");
                title = bundle.getString("title");
                shareMode = bundle.getInt("mode", 0);
            }
            if (TextUtils.isEmpty(title)) {
                title = "驾考头条—学车之旅，我们相伴!";
            }
            // tencentApi has to be set before startShare, because doShare on the share thread
            // calls it directly.
            tencentApi = Tencent.createInstance(AppConfig.qqAppId, context);
            startShare();
        } else {
            CenterToast.getInstance(context).showText("分享失败，没有安装QQ客户端");
            finish();
            overridePendingTransition(R.anim.alpha_in ,R.anim.alpha_out);
        }
    }

    private void startShare() {
        Bundle bundle = buildShareParams();

        // buildShareParams always returns a new Bundle, so this branch is always taken.
        if (bundle != null) {
            // The runnable reads this field, so it has to be assigned before the thread starts.
            shareParams = bundle;

            Thread shareThread = new Thread(shareRunnable);
            shareThread.start();
        }
    }

    private Bundle buildShareParams() {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("imageUrl", imageUrl);
        bundle.putString("targetUrl", targetUrl);
        bundle.putString("summary", summary);
        bundle.putString("site", "2222");
        bundle.putString("appName", getString(R.string.app_name));
        return bundle;
    }

    private void doShare(final Bundle params) {
            tencentApi.shareToQQ(this, params, new QQShareCallback());
    }

    /**
     * Every outcome ends the screen with the same fade. Success shows a toast and posts the bus
     * event, error shows only a toast, and cancel shows nothing.
     */
    private class QQShareCallback implements IUiListener {

        @Override
        public void onComplete(Object response) {
            CenterToast.getInstance(context).showText("分享成功！");
            RxBus.getInstance().post(Event.create(20011, null));
            finish();
            overridePendingTransition(R.anim.alpha_in ,R.anim.alpha_out);
        }

        @Override
        public void onError(UiError e) {
            CenterToast.getInstance(context).showText("分享异常！");
            finish();
            overridePendingTransition(R.anim.alpha_in ,R.anim.alpha_out);
        }

        @Override
        public void onCancel() {
            finish();
            overridePendingTransition(R.anim.alpha_in ,R.anim.alpha_out);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK's share result comes back here, and onActivityResultData passes it to a new
        // QQShareCallback, which is what closes the screen.
        Tencent.onActivityResultData(requestCode, resultCode, data, new QQShareCallback());

    }
}
