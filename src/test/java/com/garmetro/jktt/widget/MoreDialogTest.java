/*
 * Checks the reader's share menu, opened from the iv_right_2 icon. It checks which of the six
 * share targets are shown for the packages installed, what happens when none is installed,
 * cancelling, and the three function buttons: copy link, refresh and open in browser. openMenu()
 * creates the reader once per test and taps the icon again on every call, returning the newest
 * dialog.
 */
package com.garmetro.jktt.widget;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmetro.jktt.AppTestBase;
import com.garmetro.jktt.R;
import com.garmetro.jktt.web.LinkWebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static com.garmetro.jktt.InstalledApps.install;
import static com.garmetro.jktt.InstalledApps.openArticle;
import static com.garmetro.jktt.InstalledApps.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoreDialogTest extends AppTestBase {

    private static final int[] TARGETS = {R.id.tv_share_one, R.id.tv_share_two, R.id.tv_share_three,
            R.id.tv_share_four, R.id.tv_share_five, R.id.tv_share_six};

    private LinkWebActivity reader;
    private String url;

    private Dialog openMenu() {
        if (reader == null) {
            url = server.baseUrl() + "/article/1001.html";
            reader = openArticle(url);
        }
        reader.findViewById(R.id.iv_right_2).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * One character per target, "1" when visible, so "110110" means targets one, two, four and
     * five.
     */
    private static String shown(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        for (int id : TARGETS) {
            out.append(dialog.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0");
        }
        return out.toString();
    }

    @Test
    public void targetsShownForInstalledAppsOnlyAndCancel() throws Exception {
        Dialog dialog = openMenu();
        // With nothing installed, the menu lists no share targets.
        assertEquals("000000", shown(dialog));
        dialog.dismiss();
        // Tapping tv_bottom_right with no share app installed leaves no dialog showing and raises
        // the no-share-app toast instead.
        reader.findViewById(R.id.tv_bottom_right).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("您没有安装任何分享应用哦~", toast());

        // The WeChat package brings in its three targets and the QZone package its one, giving
        // "110110".
        install("com.tencent.mm");
        install("com.qzone");
        dialog = openMenu();
        assertTrue(dialog.isShowing());
        // WeChat session, timeline, QQ, QZone, WeChat favourites, Weibo
        assertEquals("110110", shown(dialog));
        dialog.findViewById(R.id.txtCancel).performClick();
        assertFalse(dialog.isShowing());

        // The QQ and Weibo packages fill the two remaining positions.
        install("com.tencent.mobileqq");
        install("com.sina.weibo");
        assertEquals("111111", shown(openMenu()));
    }

    @Test
    public void buttonsCopyLinkRefreshAndOpenInBrowser() {
        ViewGroup buttons = openMenu().findViewById(R.id.lyFunction);
        assertEquals("复制链接", ((TextView) buttons.getChildAt(0)).getText().toString());
        // The copy button puts the page URL on the clipboard and confirms it with a toast.
        buttons.getChildAt(0).performClick();
        ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("内容复制成功", toast());

        ((ViewGroup) openMenu().findViewById(R.id.lyFunction)).getChildAt(1).performClick();
        assertTrue(shadowOf(webView(reader)).wasClearHistoryCalled());
        assertEquals(url, shadowOf(webView(reader)).getLastLoadedUrl());

        ((ViewGroup) openMenu().findViewById(R.id.lyFunction)).getChildAt(2).performClick();
        Intent browser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
    }
}
