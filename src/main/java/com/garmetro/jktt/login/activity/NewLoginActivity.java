/*
 * Runs a phone-number login screen where the user requests an SMS verification code and then signs
 * in with the number and code. onCreate wires views, listeners and initial data, and every click
 * goes through onClick. The send-code path checks the number, starts a 60-second countdown that
 * locks the button, and posts the number. The login path posts either a quick-login request or an
 * applink request, depending on whether loginBean is set. Both paths end in handleLoginResult,
 * which stores the user in UserSession and in the "ybjk_APP" preferences, publishes it on RxBus,
 * follows extraUrl and closes the screen. The stored last phone number is read back by initData
 * the next time the screen opens.
 */
package com.garmetro.jktt.login.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cm.pass.sdk.c.a_2;
import cm.pass.sdk.c.b_2;

import com.google.gson.JsonObject;
import com.garmetro.jktt.R;
import com.garmetro.jktt.base.BaseActivity;
import com.garmetro.jktt.bean.UserInfo;
import com.garmetro.jktt.constant.UserSession;
import com.garmetro.jktt.http.GeneralApi;
import com.garmetro.jktt.login.bean.LoginBean;
import com.garmetro.jktt.util.DeepLinkHandler;
import com.garmetro.jktt.util.JsonHelper;
import com.garmetro.jktt.web.LinkWebActivity;
import com.garmetro.mylibrary.event.RxBus;
import com.garmetro.mylibrary.exception.NetException;
import com.garmetro.mylibrary.network.Callback2;
import com.garmetro.mylibrary.util.JsonUtils;
import com.garmetro.mylibrary.util.StringUtils;
import com.garmetro.mylibrary.widget.CenterToast;

import java.net.ConnectException;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class NewLoginActivity extends BaseActivity {
    /**
     * Paired fades: when the fade-out ends, its listener makes the SMS login layout visible and
     * starts the fade-in on it.
     */
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    /**
     * Both are built in initData; the listener writes uniqueId and accessToken from the JSON it
     * receives.
     */
    private a_2 authHelper;
    private b_2 authListener;

    private ImageView photoView;
    private TextView nameView;
    private LinearLayout smsLoginLayout;
    private EditText smsPhoneEdit;
    private ImageView smsClearView;
    private EditText verifyCodeEdit;
    private TextView sendCodeView;
    private LinearLayout pwdLoginLayout;
    private EditText userNameEdit;
    private ImageView pwdClearView;
    private EditText pwdEdit;
    private TextView loginView;
    private TextView agreementView;

    /**
     * Read only by handleLoginResult: while it is 1, an ecode 504 reply clears the inputs and
     * keeps the screen open instead of closing it.
     */
    private int loginType = 1;

    /**
     * Filled by authListener, and only when its JSON carries a "uniqueid" key; otherwise the
     * earlier values are kept.
     */
    private String uniqueId;
    private String accessToken;
    /**
     * Comes from the "extra_url" intent extra and stays null when the intent has no extras; handed
     * to DeepLinkHandler.openLink after a successful login.
     */
    private String extraUrl;
    private String scope = "all";
    private String pendingPhone = "";
    private String pendingCode = "";
    private String pendingApplink = "";
    private String pendingOpenId = "";
    private String pendingNickname = "";
    private String pendingSex = "";
    private String pendingPhoto = "";

    /**
     * When non-null, the login button sends the applink request built from its fields instead of
     * the quick-login request.
     */
    private LoginBean loginBean;

    /**
     * Created in initData for 60 seconds with one-second ticks, cancelled when a code request
     * fails, and cancelled and cleared in onDestroy.
     */
    private VerifyCodeTimer countDownTimer;

    /**
     * Receives message 65537 from authListener when the result code is "000". The no-argument
     * Handler binds to the looper of the thread that creates the activity, which is the main
     * thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout_new);
        // initViews must run first, because initListeners and initData dereference the view fields
        // it assigns.
        initViews();
        initListeners();
        initData();
        // The phone field gets focus and the keyboard as soon as the screen opens.
        focusAndShowKeyboard(smsPhoneEdit);
        applyStatusBar(this, R.color.white, true, 0.0f);
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
        // Without extras, extraUrl keeps its default null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            extraUrl = bundle.getString("extra_url");
        }
    }

    @Override
    protected void initViews() {
        leftIcon = (ImageView) findViewById(R.id.iv_left_1);
        photoView = (ImageView) findViewById(R.id.iv_photo);
        nameView = (TextView) findViewById(R.id.tv_name);
        smsLoginLayout = (LinearLayout) findViewById(R.id.ly_sms_login);
        smsPhoneEdit = (EditText) findViewById(R.id.edt_sms_phone);
        smsClearView = (ImageView) findViewById(R.id.iv_sms_login_clear);
        verifyCodeEdit = (EditText) findViewById(R.id.edt_verification_code);
        sendCodeView = (TextView) findViewById(R.id.tv_get_verification_code);
        pwdLoginLayout = (LinearLayout) findViewById(R.id.ly_pwd_login);
        userNameEdit = (EditText) findViewById(R.id.edt_user_name);
        pwdClearView = (ImageView) findViewById(R.id.iv_pwd_login_clear);
        pwdEdit = (EditText) findViewById(R.id.edt_pwd);
        loginView = (TextView) findViewById(R.id.tv_login);
        agreementView = (TextView) findViewById(R.id.tv_user_agreement);

        // Uses the context field inherited from BaseActivity, as the other lookups in this class
        // do.
        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim
                .alpha_out);
    }

    @Override
    protected void initListeners() {
        // This activity is the click listener for all five views, so each click ends up in
        // onClick.
        leftIcon.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
        loginView.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        smsClearView.setOnClickListener(this);

        smsPhoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the phone field holds text. INVISIBLE keeps its
                // layout space, so the field does not shift when the icon toggles.
                if (!"".equals(smsPhoneEdit.getText().toString())) {
                    smsClearView.setVisibility(View.VISIBLE);
                } else {
                    smsClearView.setVisibility(View.INVISIBLE);
                }
            }
        });

        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                smsLoginLayout.setVisibility(View.VISIBLE);
                smsLoginLayout.startAnimation(fadeInAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }

        });
    }

    @Override
    protected void initData() {
        leftIcon.setImageResource(R.drawable.navbar_icon_close_m_4a);
        // 60000 ms total with a 1000 ms tick interval gives the one-minute resend lock.
        countDownTimer = new VerifyCodeTimer(60000, 1000);
        // This is the same preferences file that handleLoginResult writes "user_last_login_tel"
        // into after a successful login.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences
                ("ybjk_APP", Context.MODE_PRIVATE);
        // An empty stored value leaves the phone field blank.
        String lastTel = sharedPreferences.getString("user_last_login_tel", "");
        if (!StringUtils.isEmpty(lastTel)) {
            smsPhoneEdit.setText(lastTel);
            // Puts the cursor after the restored number so typing continues at its end.
            smsPhoneEdit.setSelection(lastTel.length());
        }

        authHelper = a_2.a(context);
        authListener = new b_2() {
            @Override
            public void a(JSONObject json) {
                // accessToken is updated only together with uniqueId, so a reply without
                // "uniqueid" leaves both unchanged.
                if (json.has("uniqueid")) {
                    uniqueId = json.optString("uniqueid");
                    accessToken = json.optString("accessToken");
                }
                String resultCode = JsonHelper.getJsonString(json, "resultcode");
                // The message is sent only for result code "000"; any other code produces no
                // message.
                if ("000".equals(resultCode)) {
                    messageHandler.sendEmptyMessage(65537);
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // The close icon finishes the screen. The clear icon empties the phone field and reopens
        // the keyboard. The agreement link opens a web page whose address is passed in the "_URL"
        // extra.
        switch (v.getId()) {
            case R.id.iv_left_1:
                finish();
                break;
            case R.id.iv_sms_login_clear:
                smsPhoneEdit.setText("");
                smsPhoneEdit.requestFocus();
                focusAndShowKeyboard(smsPhoneEdit);
                break;
            case R.id.tv_get_verification_code:
                sendVerifyCode();
                break;
            case R.id.tv_login:
                // The choice of request depends only on whether loginBean was set, not on which
                // fields the user filled.
                if (loginBean != null) {
                    loginByApplink();
                }else {
                    quickLogin();
                }
                break;
            case R.id.tv_user_agreement:
                Intent webIntent = new Intent(context, LinkWebActivity.class);
                webIntent.putExtra("_URL", "https://docs.example/doc/agreement_a.html");
                startActivityWithSlide(webIntent);
                break;
        }
    }



    //验证码
    private void sendVerifyCode() {
        String username = smsPhoneEdit.getText().toString();
        // An empty number is checked before the format, and each failure refocuses the phone field
        // and returns before the countdown starts or any request is sent.
        if (StringUtils.isEmpty(username)) {
            CenterToast.getInstance(context).showText("请输入手机号");
            smsPhoneEdit.requestFocus();
            focusAndShowKeyboard(smsPhoneEdit);
            return;
        } else if (!StringUtils.isPhoneNumber(username)) {
            CenterToast.getInstance(context).showText("手机号码格式不正确，请重新输入");
            smsPhoneEdit.requestFocus();
            focusAndShowKeyboard(smsPhoneEdit);
            return;
        }
        // The countdown starts before the request goes out, and its first tick makes the button
        // unclickable, which blocks repeated taps while waiting. Both failure branches below
        // cancel it and restore the button.
        countDownTimer.start();

        // LinkedHashMap keeps the parameters in insertion order.
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("username", username);
        GeneralApi.postRequest("https://auth.example/api/quicklogin", paramsMap, true, new Callback2<JsonObject>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                String errorMsg;
                // Network-level failures get their own message; any other throwable gets the
                // generic code-request failure text.
                if (e instanceof NetException || e instanceof ConnectException) {
                    errorMsg = "NoNetwork";
                    CenterToast.getInstance(context).showText(errorMsg);
                } else {
                    errorMsg = "验证码获取失败，请稍后再试";
                    CenterToast.getInstance(getApplicationContext()).showText(errorMsg);
                }
                sendCodeView.setText("点击重新获取");
                sendCodeView.setClickable(true);
                // Restores the blue, clickable state that onTick replaced with grey.
                sendCodeView.setTextColor(ContextCompat.getColor(context, R.color.text_color_1E83FF));
                countDownTimer.cancel();
            }

            @Override
            public void onNext(JsonObject response) {
                // On success the code field is emptied and focused for the incoming code. On
                // failure the button is unlocked at once instead of waiting out the countdown.
                if (DeepLinkHandler.isSuccess(response)) {
                    verifyCodeEdit.setText("");
                    verifyCodeEdit.requestFocus();
                    focusAndShowKeyboard(verifyCodeEdit);
                } else {
                    sendCodeView.setText("点击重新获取");
                    sendCodeView.setClickable(true);
                    sendCodeView.setTextColor(ContextCompat.getColor(context, R.color.text_color_1E83FF));
                    countDownTimer.cancel();
                }
                // The server's resume text is shown in either outcome. If that text passes the
                // phone-number check, a generic failure message is shown in its place.
                String resumeStr = JsonUtils.getString(response, "resume");
                if (StringUtils.isPhoneNumber(resumeStr)) {
                    resumeStr = "验证码获取失败，请稍后再试";
                }
                CenterToast.getInstance(context).showText(resumeStr);
            }
        });
    }

    //登录 只用 phone verifyCode
    private void quickLogin() {
        String username = smsPhoneEdit.getText().toString();
        String verifyCode = verifyCodeEdit.getText().toString();

        // The checks run in order: empty number, bad format, empty code. Only the first failure is
        // reported.
        if (StringUtils.isEmpty(username)) {
            CenterToast.getInstance(context).showText("请输入手机号");
            smsPhoneEdit.requestFocus();
            focusAndShowKeyboard(smsPhoneEdit);
            return;
        } else if (!StringUtils.isPhoneNumber(username)) {
            CenterToast.getInstance(context).showText("手机号码格式不正确，请重新输入");
            smsPhoneEdit.requestFocus();
            focusAndShowKeyboard(smsPhoneEdit);
            return;
        } else if (StringUtils.isEmpty(verifyCode)) {
            CenterToast.getInstance(context).showText("请输入您收到的验证码");
            verifyCodeEdit.requestFocus();
            return;
        }

        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("username", username);
        paramsMap.put("verifyCode", verifyCode);
        // The loading indicator is dismissed in onError here, or at the start of handleLoginResult
        // on a reply, so it ends on both outcomes.
        showLoading("");
        GeneralApi.postRequest("https://auth.example/api/quicklogin", paramsMap, true, new Callback2<JsonObject>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                String errorMsg;
                if (e instanceof NetException || e instanceof ConnectException) {
                    errorMsg = "当前网络貌似出了点问题";
                    CenterToast.getInstance(context).showText(errorMsg);
                } else {
                    errorMsg = "登录失败，请稍后再试";
                    CenterToast.getInstance(context).showText(errorMsg);
                }
                dismissLoading();
            }

            @Override
            public void onNext(JsonObject response) {
                handleLoginResult(response);
            }
        });
    }

    /**
     * 登陆
     *
     * */
    private void loginByApplink() {
        String username = smsPhoneEdit.getText().toString();
        String verifyCode = verifyCodeEdit.getText().toString();
        // The same three checks as quickLogin. Here the keyboard is also reopened when the code is
        // missing.
        if (StringUtils.isEmpty(username)) {
            CenterToast.getInstance(context).showText("请输入手机号");
            smsPhoneEdit.requestFocus();
            focusAndShowKeyboard(smsPhoneEdit);
            return;
        } else if (!StringUtils.isPhoneNumber(username)) {
            CenterToast.getInstance(context).showText("手机号码格式不正确，请重新输入");
            smsPhoneEdit.requestFocus();
            focusAndShowKeyboard(smsPhoneEdit);
            return;
        } else if (StringUtils.isEmpty(verifyCode)) {
            CenterToast.getInstance(context).showText("请输入您收到的验证码");
            verifyCodeEdit.requestFocus();
            focusAndShowKeyboard(verifyCodeEdit);
            return;
        }

        // The loginBean identity fields go out with the typed number as "mobileTel" and the code.
        // Each bean value passes through StringUtils.toSafeString first.
        String applink = loginBean.getApplink();
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("applink", StringUtils.toSafeString(applink));
        paramsMap.put("openid", StringUtils.toSafeString(loginBean.getOpenId()));
        paramsMap.put("pkgname", StringUtils.toSafeString(loginBean.getPkgname()));
        paramsMap.put("nickname", StringUtils.toSafeString(loginBean.getNickName()));
        paramsMap.put("sex", StringUtils.toSafeString(loginBean.getSex()));
        paramsMap.put("photo", StringUtils.toSafeString(loginBean.getPhoto()));
        paramsMap.put("mobileTel", username);
        paramsMap.put("verifyCode", verifyCode);
        showLoading("");
        GeneralApi.postRequest("https://auth.example/api/applink", paramsMap, true, new Callback2<JsonObject>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                String errorMsg;
                if (e instanceof NetException || e instanceof ConnectException) {
                    errorMsg = "当前网络貌似出了点问题";
                    CenterToast.getInstance(context).showText(errorMsg);
                } else {
                    errorMsg = "登录失败，请稍后再试";
                    CenterToast.getInstance(context).showText(errorMsg);
                }
                dismissLoading();
            }

            @Override
            public void onNext(JsonObject response) {
                // Shares the result handling with quick login, so both paths store the user and
                // close the screen in the same way.
                handleLoginResult(response);
            }
        });
    }

    private void handleLoginResult(JsonObject response) {
        // Dismissing first means no return path below leaves the loading indicator on screen.
        dismissLoading();
        if (response == null) {
            CenterToast.getInstance(getApplicationContext()).showText("登录失败，请稍后再试");
            return;
        }
        // Example: {"ecode":0,"result":"success","resume":"ok","data":{...}} stores the user,
        // opens extraUrl, finishes and shows "ok". {"ecode":504} with loginType 1 clears both
        // fields and stays open.
        int ecode = JsonUtils.getInt(response, "ecode");
        String result = JsonUtils.getString(response, "result");
        String resume = JsonUtils.getString(response, "resume");
        // With ecode 504 (wrong code) the inputs are cleared and the screen stays open for another
        // try when loginType is 1.
        if (ecode == 504) {
            if (loginType == 1) {
                smsPhoneEdit.setText("");
                verifyCodeEdit.setText("");
                focusAndShowKeyboard(smsPhoneEdit);
                CenterToast.getInstance(context).showText(resume);
                return;
            }
        } else {
            // Any other non-success result shows the server's resume text and keeps the screen open
            // for another try.
            if ("success".equals(result)) {
                CenterToast.getInstance(context).showText("Login_Right_All");
                // The "data" member is parsed into UserInfo. A null result returns after the
                // success toast, without storing anything or closing the screen.
                UserInfo user = JsonUtils.fromJson(response.get("data").toString(), UserInfo.class);
                if (user == null) {
                    return;
                }
                UserSession.setCurrentUser(user);
                SharedPreferences.Editor editor = context.getSharedPreferences("ybjk_APP", Context.MODE_PRIVATE).edit();
                // Stores the login time under a key built from the user's SQH, the current user's
                // SQH and SQHKEY, the raw reply, and the typed number that initData restores next
                // time.
                editor.putString(user.getSQH() + "_user_login_time", String.valueOf(System.currentTimeMillis()));
                editor.putString("current_user", user.getSQH());
                editor.putString("current_user_sqhkey", user.getSQHKEY());
                editor.putString("user_jsonInfo_sqh_" + user.getSQH(), response.toString());
                editor.putString("user_last_login_tel", smsPhoneEdit.getText().toString());
                // commit() writes synchronously, so the values are saved before the user is posted
                // on RxBus.
                editor.commit();
                RxBus.getInstance().post(user);
                // A deep link that asked for login goes on to its target now.
                DeepLinkHandler.openLink(context, extraUrl);
            } else {
                CenterToast.getInstance(context).showText(resume);
                return;
            }
        }
        // Reached after a stored success, or after ecode 504 when loginType is not 1. The resume
        // toast is shown through the application context because the activity is finishing.
        finish();
        CenterToast.getInstance(getApplicationContext()).showText(resume);
    }

    /**
     * 关闭动画
     *
     * */
    @Override
    public void finish() {
        // Every close in this class goes through here, including the close icon, back, any
        // activity result and login, so each one slides out with bottom_out and no enter
        // animation.
        super.finish();
        overridePendingTransition(0, R.anim.bottom_out);
    }

    @Override
    public void onBackPressed() {
        // Calls this class's finish instead of super, so back also uses the slide-out transition.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result returned to this activity closes it, whatever the request or result code.
        finish();
    }

    /**
     * Inner class, so its callbacks update sendCodeView of the enclosing activity directly.
     */
    private class VerifyCodeTimer extends CountDownTimer {

        public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // At the end of the countdown the button becomes clickable and blue again, with the
            // plain resend label.
            sendCodeView.setText("重新获取");
            sendCodeView.setClickable(true);
            sendCodeView.setTextColor(ContextCompat.getColor(context, R.color.text_color_1E83FF));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 42300 ms left shows "(42S)". Each tick reapplies the
            // grey colour and the unclickable state.
            sendCodeView.setClickable(false);
            sendCodeView.setText("重新获取(" + millisUntilFinished / 1000 + "S)");
            sendCodeView.setTextColor(ContextCompat.getColor(context, R.color.text_color_999999));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling stops further ticks from touching the views after destruction. The null check
        // covers a destroy before initData has run.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
