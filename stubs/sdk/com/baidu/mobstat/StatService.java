// Stand-in for the Baidu mobile stats SDK (not served): keeps the settings and counts it is given, sends nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    private static boolean debugOn;
    private static String appChannel;
    private static int resumeCount;
    private static int pauseCount;

    public static void setDebugOn(boolean on) {
        debugOn = on;
    }

    public static void setAppChannel(Context context, String channel, boolean saveChannel) {
        appChannel = channel;
    }

    public static synchronized void onResume(Context context) {
        resumeCount++;
    }

    public static synchronized void onPause(Context context) {
        pauseCount++;
    }
}
