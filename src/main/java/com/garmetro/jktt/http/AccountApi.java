/*
 * Account requests built on ApiService through the inherited getService and request helpers.
 * checkAccount sends data[0] and data[1] as username and usernamekey, with a header signed over
 * every entry of data. buildSignHeader joins a random hex token, an app tag, the epoch seconds and
 * the values, takes the MD5 of that string between fixed salt strings, and returns the parts as
 * Base64-encoded JSON. fetchWeiboUser passes the access token and uid straight to the user lookup.
 */
package com.garmetro.jktt.http;

import com.garmetro.jktt.constant.AppConfig;
import com.garmetro.jktt.login.bean.HttpHeadBean;
import com.garmetro.jktt.login.bean.UserInfoBean;
import com.garmetro.mylibrary.util.JsonUtils;
import com.garmetro.jktt.wbapi.WBAuthActivity;
import com.garmetro.mylibrary.network.Callback2;
import com.garmetro.mylibrary.util.CryptoUtils;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Random;

import rx.Observable;

/**
 * Description: 账号相关Api
 *
 */

public class AccountApi extends RequestSigner {

    /**
     * data needs at least two entries. Every entry, in order, goes into the signature, so any
     * entries past the second change the signature but are not sent.
     */
    public static void checkAccount(String[] data, final Callback2<UserInfoBean> callback) {
        ApiService service = getService();
        Observable<UserInfoBean> call = service.checkAccount(buildSignHeader(data), data[0], data[1]);
        request(call, callback);
    }

    public static String buildSignHeader(String[] values) {
        HttpHeadBean httpHeadBean = new HttpHeadBean();
        // Each part is 1 to 8 hex characters, so the token is 2 to 16 characters long.
        String token = Integer.toHexString(new Random().nextInt()) +
                Integer.toHexString(new Random().nextInt());
        String app = "android_" + AppConfig.packageName + "_" + AppConfig.versionName;
        // Milliseconds divided down to whole seconds, e.g. 1234567 becomes 1234.
        String timestamp = String.valueOf(new Date().getTime() / 1000);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            sb.append(values[i]);
        }
        // Fixed order: token, app, timestamp, then the values joined with no separator.
        String signText = token + app + timestamp + sb.toString();
        // The digest is lowercased before it is stored.
        String secKey = CryptoUtils.md5("SIGN_SALT_PLACEHOLDER" + signText + "SIGN_SALT_PLACEHOLDER").toLowerCase();

        //设置参数
        httpHeadBean.set_token(token);
        httpHeadBean.set_app(app);
        httpHeadBean.set_timestamp(timestamp);
        httpHeadBean.set_secKey(secKey);

        //转换为json，base64加密
        String result = "";
        try {
            // UTF-8 is always available in Java, so the empty-string fallback is not reached in
            // practice.
            result = CryptoUtils.encodeBase64(JsonUtils.toJson(httpHeadBean).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void fetchWeiboUser(String accessToken, String uid, Callback2<WBAuthActivity.WeiboUser> callback) {
        ApiService service = getService();
        request(service.getWeiboUser(accessToken, uid), callback);
    }

}
