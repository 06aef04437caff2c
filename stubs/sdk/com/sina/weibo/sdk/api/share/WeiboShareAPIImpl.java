// Stand-in for the Sina Weibo SDK (not served): hands shares to the Weibo app by an ACTION_SEND Intent.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class WeiboShareAPIImpl implements IWeiboShareAPI {
    static final String WEIBO_PACKAGE = "com.sina.weibo";
    /** Support levels: the Weibo app takes text, image and link together / only text and link. */
    private static final int SUPPORT_MULTI = 10351;
    private static final int SUPPORT_SINGLE = 10350;
    private static final String ACTION_RESPONSE = "com.sina.weibo.sdk.action.RESPONSE";
    private static final String EXTRA_ERR_CODE = "weibo_err_code";
    private static final String EXTRA_TRANSACTION = "weibo_transaction";
    private static final int ERR_OK = 0;
    private static final int ERR_FAIL = 2;

    private final Context context;

    WeiboShareAPIImpl(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerApp() {
        return isWeiboAppInstalled();
    }

    @Override
    public boolean isWeiboAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public int getWeiboAppSupportAPI() {
        if (accepts("image/*")) {
            return SUPPORT_MULTI;
        }
        return accepts("text/plain") ? SUPPORT_SINGLE : -1;
    }

    @Override
    public boolean isWeiboAppSupportAPI() {
        return getWeiboAppSupportAPI() > 0;
    }

    private boolean accepts(String type) {
        Intent send = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE).setType(type);
        return send.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Hands the message to the Weibo app, then returns the outcome to the calling screen as the
     * Weibo app would: an Intent to that screen (single top) which handleWeiboResponse reads.
     */
    @Override
    public boolean sendRequest(Activity activity, BaseRequest request) {
        Intent send = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE).setType("text/plain");
        BaseMediaObject media = null;
        String text = null;
        if (request instanceof SendMultiMessageToWeiboRequest) {
            WeiboMultiMessage message = ((SendMultiMessageToWeiboRequest) request).multiMessage;
            media = message.mediaObject;
            text = message.textObject != null ? message.textObject.text : null;
            Uri image = message.imageObject != null ? saveImage(activity, message.imageObject.image) : null;
            if (image != null) {
                send.setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } else if (request instanceof SendMessageToWeiboRequest) {
            media = ((SendMessageToWeiboRequest) request).message.mediaObject;
            text = media != null ? media.description : null;
        }
        if (media != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, media.title);
            text = TextUtils.isEmpty(text) ? media.actionUrl
                    : TextUtils.isEmpty(media.actionUrl) ? text : text + " " + media.actionUrl;
        }
        send.putExtra(Intent.EXTRA_TEXT, text);
        boolean started = send.resolveActivity(activity.getPackageManager()) != null;
        Intent response = new Intent(activity, activity.getClass()).setAction(ACTION_RESPONSE)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(EXTRA_ERR_CODE, started ? ERR_OK : ERR_FAIL)
                .putExtra(EXTRA_TRANSACTION, request.transaction);
        // The response is queued while the calling screen is still on top, so it reaches that
        // screen's onNewIntent; the Weibo app then opens above it.
        activity.startActivity(response);
        if (started) {
            activity.startActivity(send);
        }
        return started;
    }

    /** Writes the image to the cache dir and returns a Uri the Weibo app may read, or null. */
    private static Uri saveImage(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(context.getCacheDir(), "weibo_share.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
        if (intent == null || handler == null || !ACTION_RESPONSE.equals(intent.getAction())) {
            return false;
        }
        BaseResponse response = new BaseResponse();
        response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_FAIL);
        response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResponse(response);
        return true;
    }
}
