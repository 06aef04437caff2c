/*
 * Runs Weibo single sign-on for a caller and, when asked to log in, turns the granted token into
 * user details that go back as the activity result. onCreate builds AuthInfo with a redirect URI,
 * starts SsoHandler.authorize with AuthListener, and reads the caller's operation flag and share
 * extras. The SDK's outcome comes back through onActivityResult, which hands it to ssoHandler so
 * that AuthListener runs. On a valid token the listener saves it and, for "login", calls
 * requestLogin, which fetches the Weibo user and finishes with RESULT_FIRST_USER; the refused,
 * cancel, SDK-error and fetch-error paths finish without setting a result.
 */
package com.garmetro.jktt.wbapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garmetro.jktt.R;
import com.garmetro.jktt.GarmetroApplication;
import com.garmetro.jktt.constant.AppConfig;
import com.garmetro.jktt.constant.UserSession;
import com.garmetro.jktt.config.AppConstants;
import com.garmetro.jktt.http.AccountApi;
import com.garmetro.mylibrary.log.AppLogger;
import com.garmetro.mylibrary.network.Callback2;
import com.garmetro.mylibrary.util.StringUtils;
import com.garmetro.mylibrary.widget.CenterToast;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 担任授权的Activity.
 */
public class WBAuthActivity extends Activity {
    /**
     * 微博 SSO 接口对象
     */
    private SsoHandler ssoHandler;
    /**
     * 微博授权认证信息
     */
    private AuthInfo authInfo;
    /**
     * 封装了 "access_token"，"expires_in"，"refresh_token"，
     * "uid"等字段的类
     */
    private Oauth2AccessToken accessToken;
    /**
     * Holds "login" or "share", copied from the launching intent's "operationFlg" extra and
     * checked only when authorization completes.
     */
    private String operationFlag;
    private String shareText;
    private String shareUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String weiboUri = "";
        // The redirect URI comes from the server-provided app control data when it is present and
        // non-empty; otherwise it falls back to AppConfig.webBaseUrl.
        if (AppConstants.appControl != null &&
                AppConstants.appControl.getData() != null &&
                !StringUtils.isEmpty(AppConstants.appControl.getData().getWeiboURI())) {
            weiboUri = AppConstants.appControl.getData().getWeiboURI();
        }
        if (StringUtils.isEmpty(weiboUri)) {
            weiboUri = AppConfig.webBaseUrl;
        }
        authInfo = new AuthInfo(this, AppConfig.sinaAppId,
                weiboUri, AppConfig.weiboScopes);
        // A token saved earlier is loaded first, and a successful authorization replaces both this
        // field and the stored copy.
        accessToken = AccessTokenKeeper.readAccessToken(this);
        ssoHandler = new SsoHandler(this, authInfo);
        // 发起授权，结果在 AuthListener 中回调
        ssoHandler.authorize(new AuthListener());
        // The extras are read after authorize has started, and AuthListener reads operationFlag
        // only when one of its callbacks fires.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.operationFlag = extras.getString("operationFlg");
            this.shareText = extras.getString("shareText");
            this.shareUrl = extras.getString("shareUrl");
        }
    }

    private void requestLogin(String accessToken) {
        // The uid comes from the accessToken field set in AuthListener.onComplete, so this runs
        // only after a valid token has been parsed.
        AccountApi.fetchWeiboUser(accessToken, this.accessToken.getUid(), new Callback2<WeiboUser>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Failures are logged, and the activity closes without a result, so the caller
                // sees the login cancelled.
                AppLogger.logInfo(e.getMessage());
                WBAuthActivity.this.finish();
            }

            @Override
            public void onNext(WeiboUser t) {
                // The launching intent itself is reused as the result, so its original extras
                // travel back together with the user fields.
                Intent data = getIntent();
                data.putExtra("openId", t.getOpenId());
                data.putExtra("nickName", t.getNickName());
                // Any sex value other than "m", including null, is reported as female.
                data.putExtra("sex", "m".equals(t.getSex()) ? "男" : "女");
                data.putExtra("photo", t.getPhoto());
                // pca is taken from UserSession, not from the Weibo user.
                data.putExtra("pca", UserSession.getPca());
                // RESULT_FIRST_USER is only set here, after the user info has arrived.
                setResult(RESULT_FIRST_USER, data);
                WBAuthActivity.this.finish();
            }
        });
    }

    /**
     * 微博认证授权回调类。
     * 授权成功后保存 accessToken，登录时再获取微博用户信息。
     */
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            accessToken = Oauth2AccessToken.parseAccessToken(values);
            // Only a valid parsed token is saved and passed on; otherwise the user is told the
            // login was refused and the activity closes.
            if (accessToken.isSessionValid()) {
                // 保存 Token
                AccessTokenKeeper.writeAccessToken(WBAuthActivity.this, accessToken);
                String token = accessToken.getToken();
                if ("login".equals(operationFlag)) { // 登录
                    requestLogin(token);
                } else if ("share".equals(operationFlag)) { // 分享
                }
            } else {
                String code = values.getString("code");
                String message = "授权失败";
                if (!StringUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                CenterToast.getInstance(GarmetroApplication.getInstance()).showText("登录被拒绝啦！");
                // Finishing without setResult leaves the caller with the default cancelled result.
                WBAuthActivity.this.finish();
                WBAuthActivity.this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            }
        }

        @Override
        public void onCancel() {
            CenterToast.getInstance(GarmetroApplication.getInstance()).showText("登录取消啦！");
            WBAuthActivity.this.finish();
            // Cancel and SDK errors close with the bottom_in/stand transition, while the refused
            // case above uses the fade pair.
            WBAuthActivity.this.overridePendingTransition(R.anim.bottom_in, R.anim.stand);
        }

        @Override
        public void onWeiboException(WeiboException e) {
            CenterToast.getInstance(GarmetroApplication.getInstance()).showText("登录被拒绝啦！");
            WBAuthActivity.this.finish();
            WBAuthActivity.this.overridePendingTransition(R.anim.bottom_in, R.anim.stand);
        }
    }

    /**
     * 当 SSO 授权 Activity 退出时，该函数被调用。
     *
     * @see {@link Activity#onActivityResult}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding to ssoHandler is what delivers the SSO outcome to AuthListener; the null
        // check covers a result that arrives after onDestroy has cleared the handler.
        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // Drops the SDK objects and the token; the copy stored by AccessTokenKeeper remains.
        authInfo = null;
        ssoHandler = null;
        accessToken = null;
        super.onDestroy();
    }

    /**
     * Read-only holder for the four user fields, which fetchWeiboUser passes to onNext and
     * requestLogin copies into the result intent.
     */
    public class WeiboUser {

        /**
         * openId : string
         * nickName : string
         * sex : string
         * photo : string
         */

        private String openId;
        private String nickName;
        private String sex;
        private String photo;

        public String getOpenId() {
            return openId;
        }

        public String getNickName() {
            return nickName;
        }

        public String getSex() {
            return sex;
        }

        public String getPhoto() {
            return photo;
        }
    }
}
