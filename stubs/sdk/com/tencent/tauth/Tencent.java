// Stand-in for the Tencent QQ SDK (not served): hands QQ and QZone shares to those apps by Intent.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String QZONE_PACKAGE = "com.qzone";

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Shares to QQ: params "title", "summary", "targetUrl". */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, QQ_PACKAGE, listener);
    }

    /** Shares to QZone: params "title", "summary", "targetUrl". */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, QZONE_PACKAGE, listener);
    }

    /**
     * The hand-off is a plain start (no result comes back), so no activity result belongs to
     * this SDK: returns false and leaves the listener alone.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /**
     * Runs on the main thread (callers share from a worker thread): starts the app's ACTION_SEND
     * screen with the title as subject and the summary and link as text, then reports
     * onComplete(the started Intent), or onError when the app cannot take it.
     */
    private static void share(final Activity activity, final Bundle params, final String pkg,
                              final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String title = params.getString("title");
                StringBuilder text = new StringBuilder();
                for (String part : new String[]{title, params.getString("summary"), params.getString("targetUrl")}) {
                    if (!TextUtils.isEmpty(part)) {
                        text.append(text.length() > 0 ? "\n" : "").append(part);
                    }
                }
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(pkg).setType("text/plain")
                        .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text.toString());
                if (intent.resolveActivity(activity.getPackageManager()) == null) {
                    listener.onError(new UiError(-1, "No activity of " + pkg + " takes the share", null));
                    return;
                }
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                    return;
                }
                listener.onComplete(intent);
            }
        });
    }
}
