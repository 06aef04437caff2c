package com.garmetro.jktt.util;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garmetro.jktt.R;
import com.garmetro.jktt.activity.MainActivity;
import com.garmetro.jktt.constant.UserSession;
import com.garmetro.jktt.login.activity.LoginTestBase;
import com.garmetro.jktt.login.activity.NewLoginActivity;
import com.garmetro.jktt.search.activity.SearchActivity;
import com.garmetro.jktt.setting.activity.FeedbackActivity;
import com.garmetro.jktt.web.LinkWebActivity;
import com.garmetro.jktt.widget.MoreDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.garmetro.jktt.InstalledApps.openArticle;
import static com.garmetro.jktt.InstalledApps.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Links a page follows: the reader hands ybjk:// and appshare:// to DeepLinkHandler, others out. */
public class DeepLinkHandlerTest extends LoginTestBase {

    private static final String SEARCH_LINK = "ybjk%3A%2F%2Fsearch%3Fkey%3Da";

    /**
     * Created lazily by reader(). JUnit makes a new instance for each test method, so every test
     * starts with a fresh reader, and all links within one test go to the same one.
     */
    private LinkWebActivity reader;

    /**
     * Opens the article at most once, so the intents started by repeated follow() calls pile up on
     * the same activity shadow and are popped in order.
     */
    private LinkWebActivity reader() {
        if (reader == null) {
            String url = server.baseUrl() + "/article/1001.html";
            reader = openArticle(url);
        }
        return reader;
    }

    private Intent follow(String link) {
        WebView webView = webView(reader());
        // True means the reader's WebViewClient took the link itself rather than letting the
        // WebView load it; every link this test feeds must be consumed.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        // Pops the oldest intent the reader started that no earlier call has taken, or null when
        // nothing was started (as for the share host, which only shows a dialog).
        return shadowOf(reader).getNextStartedActivity();
    }

    /**
     * extras are read as key/value pairs, so their count must be even: for example, "key", "k",
     * "type", "t" checks two extras.
     */
    private static void assertScreen(Intent started, Class<?> screen, String... extras) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        for (int i = 0; i < extras.length; i += 2) {
            // The key is the failure message, so a mismatch names the extra that differed.
            assertEquals(extras[i], extras[i + 1], started.getStringExtra(extras[i]));
        }
    }

    /** Taps the first extra button of the share menu now showing; returns what it copied. */
    private String copyFromMenu() {
        Dialog menu = ShadowDialog.getLatestDialog();
        // Proves that the previous link opened the share menu and that it is still on screen,
        // rather than some older dialog.
        assertTrue(menu instanceof MoreDialog && menu.isShowing());
        ((ViewGroup) menu.findViewById(R.id.lyFunction)).getChildAt(0).performClick();
        ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void eachHostOpensItsScreenWithItsExtras() {
        // With no session, the login host opens the login screen and passes the decoded v target
        // on as extra_url, to be opened after sign-in.
        assertScreen(follow("ybjk://login?v=" + SEARCH_LINK), NewLoginActivity.class, "extra_url", "ybjk://search?key=a");
        assertScreen(follow("ybjk://feedback?extra=e1"), FeedbackActivity.class, "extra", "e1");
        // v is percent-decoded into _URL, and the other parameters are copied under the reader's
        // own keys (title to _TITLE, bgcolor to bgColor).
        assertScreen(follow("ybjk://url?v=https%3A%2F%2Fm.example%2Fp&title=T&bgcolor=ff0000&model=m"),
                LinkWebActivity.class, "_URL", "https://m.example/p", "_TITLE", "T", "bgColor", "ff0000", "model", "m");
        // Path form: whatever follows "url/" is taken as the page URL with no decoding needed.
        assertScreen(follow("ybjk://url/https://m.example/q"), LinkWebActivity.class, "_URL", "https://m.example/q");
        assertScreen(follow("ybjk://search?key=k&type=t&showkb=Y&km=1"), SearchActivity.class,
                "key", "k", "type", "t", "showkb", "Y", "km", "1");
        // The share host starts no activity; it shows the share menu built from model, url and
        // title.
        assertNull(follow("ybjk://share?model=url&url=https%3A%2F%2Fm.example%2Fs&title=S"));
        assertEquals(3, ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lyFunction)).getChildCount());
        assertEquals("https://m.example/s", copyFromMenu());
        // A non-app scheme is passed on as a view intent whose data is the link exactly as given.
        assertEquals("tel:10086", follow("tel:10086").getDataString());
    }

    @Test
    public void loginHostOpensTheLinkForAKnownUser() {
        // With a session, the login host skips the login screen: a ybjk target is dispatched as
        // its own host, and an http(s) target opens in the reader.
        UserSession.setLoggedIn(true);
        assertScreen(follow("ybjk://login?v=" + SEARCH_LINK), SearchActivity.class, "key", "a");
        assertScreen(follow("ybjk://login?v=https%3A%2F%2Fm.example%2FP"), LinkWebActivity.class, "_URL", "https://m.example/P");
        // Clearing the flag alone is not enough to reach the login screen: a user id and key
        // stored in the ybjk_APP preferences also count as a known user.
        UserSession.setLoggedIn(false);
        reader.getSharedPreferences("ybjk_APP", Context.MODE_PRIVATE).edit()
                .putString("current_user", "12").putString("current_user_sqhkey", "k12").commit();
        assertScreen(follow("ybjk://login?v=" + SEARCH_LINK), SearchActivity.class, "key", "a");
    }

    /** The main screen runs below the reader; Android hands the link to it by its launch mode. */
    @Test
    public void toutiaoLinkShowsItsTabOnTheMainScreen() throws Exception {
        // The main screen is created and set up first, so an instance already exists when the link
        // arrives.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent link = follow("ybjk://toutiao?type=km1&code=1");
        // Only type is forwarded as extra_type; code is not asserted.
        assertScreen(link, MainActivity.class, "extra_type", "km1");
        // The launch mode comes from the manifest, so the test delivers the intent the way Android
        // would instead of assuming one mode.
        int mode = reader.getPackageManager().getActivityInfo(link.getComponent(), 0).launchMode;
        // singleTask and singleInstance hand the intent to the existing instance through
        // onNewIntent; any other mode creates a new instance that reads the intent in onCreate.
        MainActivity shown = mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                ? main.newIntent(link).get() : Robolectric.buildActivity(MainActivity.class, link).setup().get();
        // For type km1 the pager must end on item 3.
        assertEquals(3, ((ViewPager) shown.findViewById(R.id.tab_vp)).getCurrentItem());
    }

    @Test
    public void appShareAsksForLoginThenSharesTheTask() throws Exception {
        // login=y asks for sign-in before sharing, and the encoded url holds a {SQH} placeholder
        // in its query that must be filled from the session.
        String link = "appshare://share?login=y&model=adv&item=copyurl&url=https%3A%2F%2Fm.example%2FT%3Fu%3D%7BSQH%7D";
        Intent asked = follow(link);
        // The whole appshare link, not just its url, is kept as extra_url so the login screen can
        // replay it after sign-in.
        assertScreen(asked, NewLoginActivity.class, "extra_url", link);
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class, asked).setup().get();
        // Drives the login form with a fresh phone number and code; waitFor then blocks until the
        // screen closes itself on success.
        submit(login, sendCode(login, newPhone()));
        waitFor(login::isFinishing);
        // After login the replayed link opens the share menu, and copying gives the URL with {SQH}
        // replaced by the new session's value.
        assertEquals("https://m.example/T?u=" + UserSession.getSqh(), copyFromMenu());
        // Now that a session exists, the same link starts nothing and goes straight to the menu.
        assertNull(follow(link));
        assertEquals("https://m.example/T?u=" + UserSession.getSqh(), copyFromMenu());
    }

    @Test
    public void linkWithoutSchemeOrHostDoesNothing() {
        // Only creates the reader; the links below call the handler directly, without going
        // through the WebView.
        reader();
        // "ybjk:login" has a scheme but no host, and "//login?v=x" has a host but no scheme;
        // neither may start anything.
        for (String link : new String[]{"ybjk:login", "//login?v=x"}) {
            DeepLinkHandler.handleIntent(reader, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
        DeepLinkHandler.handleShareIntent(reader, new Intent(Intent.ACTION_VIEW, Uri.parse("//share")));
        DeepLinkHandler.handleShareIntent(reader, new Intent(Intent.ACTION_VIEW, Uri.parse("appshare:share")));
        // None of the four malformed links started an activity.
        assertNull(shadowOf(reader).getNextStartedActivity());
    }
}
