package com.garmetro.jktt;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.garmetro.jktt.web.LinkWebActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: share apps "installed" in Robolectric's package manager, the reader. */
public final class InstalledApps {

    /** Installs pkg with one screen taking the given actions (ACTION_SEND for text and images). */
    public static void install(String pkg, String... actions) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        pm.installPackage(info);
        ComponentName screen = new ComponentName(pkg, pkg + ".Entry");
        pm.addActivityIfNotPresent(screen);
        for (String action : actions) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            if (Intent.ACTION_SEND.equals(action)) {
                filter.addDataType("text/plain");
                filter.addDataType("image/*");
            }
            pm.addIntentFilterForActivity(screen, filter);
        }
    }

    /** Opens the reader on url as the app does (extra _URL) and lets the page finish loading. */
    public static LinkWebActivity openArticle(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinkWebActivity.class).putExtra("_URL", url);
        LinkWebActivity reader = Robolectric.buildActivity(LinkWebActivity.class, intent).setup().get();
        finishPage(reader, url);
        return reader;
    }

    public static WebView webView(Activity reader) {
        return reader.findViewById(R.id.link_web_wv);
    }

    /** The object the page reaches as window.success. */
    public static LinkWebActivity bridge(Activity reader) {
        return (LinkWebActivity) shadowOf(webView(reader)).getJavascriptInterface("success");
    }

    /** The WebView loads url: the client is told, the page enters its history. */
    public static void finishPage(Activity reader, String url) {
        ShadowWebView web = shadowOf(webView(reader));
        web.getWebViewClient().onPageStarted(webView(reader), url, null);
        web.getWebViewClient().onPageFinished(webView(reader), url);
        web.pushEntryToHistory(url);
    }
}
