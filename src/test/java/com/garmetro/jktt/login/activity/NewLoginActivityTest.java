/*
 * Robolectric tests drive the SMS login screen, opened from a fresh MainActivity, through sending
 * a code, the resend countdown, submitting, and what a login leaves in UserSession, shared
 * preferences and the RxBus. The base class supplies newPhone, openLogin, sendCode, submit,
 * waitFor, toast, prefs, cutNetwork and the test server held in server. Network replies come back
 * asynchronously, so most outcomes are awaited with waitFor rather than asserted at once. One test
 * points the api.host system property at a local HttpServer and sets it back to server.baseUrl()
 * in a finally block, so later tests reach the usual server.
 */
package com.garmetro.jktt.login.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garmetro.jktt.R;
import com.garmetro.jktt.activity.MainActivity;
import com.garmetro.jktt.bean.UserInfo;
import com.garmetro.jktt.constant.AppConfig;
import com.garmetro.jktt.constant.UserSession;
import com.garmetro.jktt.setting.activity.FeedbackActivity;
import com.garmetro.jktt.util.DeepLinkHandler;
import com.garmetro.jktt.web.LinkWebActivity;
import com.garmetro.mylibrary.event.RxBus;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewLoginActivityTest extends LoginTestBase {

    @Test
    public void logInWithTheServersCode() throws Exception {
        List<UserInfo> posted = new ArrayList<>();
        RxBus.getInstance().observe(UserInfo.class).subscribe(posted::add);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String phone = newPhone();
        NewLoginActivity login = openLogin(main);
        String code = sendCode(login, phone);
        TextView send = login.findViewById(R.id.tv_get_verification_code);
        // Right after a send, the button shows a countdown label with an opening parenthesis and
        // cannot be clicked.
        assertTrue(send.getText().toString().startsWith("重新获取("));
        assertFalse(send.isClickable());
        // Moving the main looper 61 seconds ahead runs the countdown out, so the label returns to
        // the plain retry text and the button can be clicked again.
        shadowOf(login.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", send.getText().toString());
        assertTrue(send.isClickable());

        submit(login, code);
        // Login finishes off the main thread, so the test polls until the screen finishes itself.
        waitFor(login::isFinishing);
        // The current_user preference holds the sqh. It must match UserSession and parse to
        // AppConfig.currentSqh, and the user JSON under "user_jsonInfo_sqh_" + sqh must contain
        // the phone. For example, sqh "12" is stored under user_jsonInfo_sqh_12.
        String sqh = prefs().getString("current_user", "");
        assertEquals(UserSession.getSqh(), sqh);
        assertEquals(UserSession.getSqhKey(), prefs().getString("current_user_sqhkey", ""));
        assertEquals(Integer.parseInt(sqh), AppConfig.currentSqh);
        assertTrue(prefs().getString("user_jsonInfo_sqh_" + sqh, "").contains(phone));
        assertEquals(phone, UserSession.getMobileTel());
        assertEquals(phone, posted.get(0).getMobileTel());
        assertEquals("登录成功", toast());

        // The next visit offers the same phone, with its clear icon.
        NewLoginActivity again = openLogin(main);
        EditText phoneEdit = again.findViewById(R.id.edt_sms_phone);
        assertEquals(phone, phoneEdit.getText().toString());
        View clear = again.findViewById(R.id.iv_sms_login_clear);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", phoneEdit.getText().toString());
        // The clear icon becomes INVISIBLE rather than GONE once the field is empty.
        assertEquals(View.INVISIBLE, clear.getVisibility());
    }

    @Test
    public void wrongCodeClearsTheInputs() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NewLoginActivity login = openLogin(main);
        String code = sendCode(login, newPhone());
        // This always submits a code that differs from the issued one: 111111 if the server issued
        // 000000, otherwise 000000.
        submit(login, code.equals("000000") ? "111111" : "000000");
        waitFor(() -> "验证码错误".equals(toast()));
        // A wrong code empties both the phone field and the code field, keeps the screen open and
        // creates no session.
        assertEquals("", ((EditText) login.findViewById(R.id.edt_sms_phone)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.edt_verification_code)).getText().toString());
        assertFalse(login.isFinishing());
        assertFalse(UserSession.isLoggedIn());
    }

    /** A server that refuses both the code and the login leaves the screen ready for another try. */
    @Test
    public void refusedCodeAndLoginKeepTheScreenUsable() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NewLoginActivity login = openLogin(main);
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            // Every path gets HTTP 200 with an error JSON body, so the refusal comes from the body
            // and not from the status. The test expects the resume text to be shown as the toast
            // for both the code request and the login.
            byte[] body = "{\"result\":\"error\",\"ecode\":1,\"resume\":\"请稍后再试\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        // From here on, app requests go to the refusing server until the finally block restores
        // server.baseUrl() and stops that server.
        System.setProperty("api.host", "http://127.0.0.1:" + refusing.getAddress().getPort());
        try {
            ((EditText) login.findViewById(R.id.edt_sms_phone)).setText(newPhone());
            login.findViewById(R.id.tv_get_verification_code).performClick();
            waitFor(() -> "请稍后再试".equals(toast()));
            TextView send = login.findViewById(R.id.tv_get_verification_code);
            assertTrue(send.isClickable());
            // After a refused send, the button is clickable again and drawn in text_color_1E83FF.
            assertEquals(ContextCompat.getColor(login, R.color.text_color_1E83FF), send.getCurrentTextColor());

            ShadowToast.reset();
            submit(login, "123456");
            waitFor(() -> "请稍后再试".equals(toast()));
            assertFalse(login.isFinishing());
        } finally {
            System.setProperty("api.host", server.baseUrl());
            refusing.stop(0);
        }
    }

    @Test
    public void invalidPhoneAndNoNetworkGiveTheirMessages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NewLoginActivity login = openLogin(main);
        ((EditText) login.findViewById(R.id.edt_sms_phone)).setText("12345");
        login.findViewById(R.id.tv_get_verification_code).performClick();
        assertEquals("手机号码格式不正确，请重新输入", toast());
        assertNull(server.codeFor("12345"));

        // With the network cut, both the send toast and the submit toast are asserted right away,
        // the button shows its retry label, and the server records no code for the phone.
        cutNetwork();
        String phone = newPhone();
        ((EditText) login.findViewById(R.id.edt_sms_phone)).setText(phone);
        login.findViewById(R.id.tv_get_verification_code).performClick();
        assertEquals("NoNetwork", toast());
        assertEquals("点击重新获取", ((TextView) login.findViewById(R.id.tv_get_verification_code)).getText().toString());
        submit(login, "123456");
        assertEquals("当前网络貌似出了点问题", toast());
        assertFalse(login.isFinishing());
        assertNull(server.codeFor(phone));
    }

    @Test
    public void agreementAndDeepLinkOpenTheirPages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NewLoginActivity login = openLogin(main);
        login.findViewById(R.id.tv_user_agreement).performClick();
        // The agreement link opens LinkWebActivity, with the page address passed in the "_URL"
        // extra.
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(LinkWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://docs.example/doc/agreement_a.html", web.getStringExtra("_URL"));

        // A link that needs login goes on to its target once logged in.
        DeepLinkHandler.handleIntent(main, new Intent(Intent.ACTION_VIEW,
                Uri.parse("ybjk://login?v=" + Uri.encode("ybjk://feedback?extra=deep"))));
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Because the login screen is built from the deep-link intent, it knows the pending
        // target. After login, the next started activity is FeedbackActivity, with the target's
        // extra query value "deep" in EXTRA_KEY.
        login = Robolectric.buildActivity(NewLoginActivity.class, intent).setup().get();
        submit(login, sendCode(login, newPhone()));
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("deep", next.getStringExtra(FeedbackActivity.EXTRA_KEY));
    }
}
