// Stand-in for the Sina Weibo SDK (not served): single sign-on through the Weibo app, started by Intent.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
    public static final String ACTION_AUTHORIZE = "com.sina.weibo.sdk.action.AUTHORIZE";
    public static final int REQUEST_CODE_SSO = 0x5742;
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    private final Activity activity;
    private final AuthInfo authInfo;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    /** Asks the Weibo app to authorize; the outcome arrives through authorizeCallBack. */
    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        Intent intent = new Intent(ACTION_AUTHORIZE).setPackage(WEIBO_PACKAGE)
                .putExtra("appKey", authInfo.getAppKey())
                .putExtra("redirectUri", authInfo.getRedirectUrl())
                .putExtra("scope", authInfo.getScope())
                .putExtra("packageName", activity.getPackageName());
        // When the Weibo app cannot take the request, this stub reports onWeiboException and
        // stops; the Weibo SDK instead falls back to authorizing through a web page.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            listener.onWeiboException(new WeiboException("The Weibo app is not installed or cannot authorize"));
            return;
        }
        activity.startActivityForResult(intent, REQUEST_CODE_SSO);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO || listener == null) {
            return;
        }
        Bundle values = data != null ? data.getExtras() : null;
        if (resultCode == Activity.RESULT_OK && values != null) {
            String error = values.getString("error");
            if (error != null) {
                listener.onWeiboException(new WeiboException(error));
            } else {
                listener.onComplete(values);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onWeiboException(new WeiboException("Authorization failed, result " + resultCode));
        }
    }
}
