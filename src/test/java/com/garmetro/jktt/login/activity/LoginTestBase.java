package com.garmetro.jktt.login.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.garmetro.jktt.AppTestBase;
import com.garmetro.jktt.R;
import com.garmetro.jktt.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


import static org.robolectric.Shadows.shadowOf;

/** Logs in through the app's screens; clears what a new process would not hold. */
public abstract class LoginTestBase extends AppTestBase {

    private static int phones = 0;

    /** A phone number no earlier test of the class has used. */
    protected static String newPhone() {
        return String.format("1380000%04d", ++phones);
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ybjk_APP", Context.MODE_PRIVATE);
    }

    protected static void cutNetwork() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Opens the login screen from the main screen's avatar button. */
    protected static NewLoginActivity openLogin(MainActivity main) {
        main.findViewById(R.id.iv_left_1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(NewLoginActivity.class, intent).setup().get();
    }

    /** Asks for a code for phone and returns the one the server made. */
    protected static String sendCode(NewLoginActivity login, String phone) throws Exception {
        ((EditText) login.findViewById(R.id.edt_sms_phone)).setText(phone);
        login.findViewById(R.id.tv_get_verification_code).performClick();
        waitFor(() -> "验证码已发送".equals(toast()));
        return server.codeFor(phone);
    }

    protected static void submit(NewLoginActivity login, String code) {
        ((EditText) login.findViewById(R.id.edt_verification_code)).setText(code);
        login.findViewById(R.id.tv_login).performClick();
    }

    protected static void logIn(MainActivity main, String phone) throws Exception {
        NewLoginActivity login = openLogin(main);
        submit(login, sendCode(login, phone));
        waitFor(login::isFinishing);
    }
}
