// Stand-in for the Sina Weibo SDK (not served): its debug logger.
package com.sina.weibo.sdk.utils;

import android.util.Log;

public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
