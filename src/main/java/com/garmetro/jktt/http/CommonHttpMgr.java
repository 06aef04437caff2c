/*
 * Generic GET, form-POST and file-download helpers on BaseHttpMgr, plus the builder of the
 * Garmetro-Secinfo header. When a caller asks for verification, one params map feeds both
 * getGarmetroSecinfo and Retrofit's query or form fields, so what is signed matches what is sent.
 * The header is Base64 JSON of four values: a random token, an app tag, a timestamp in seconds,
 * and an MD5 over these plus every parameter value.
 */
package com.garmetro.jktt.http;

import com.google.gson.JsonObject;
import com.garmetro.jktt.common.Variable;
import com.garmetro.mylibrary.http.BaseHttpMgr;
import com.garmetro.mylibrary.http.IHttpResponse;
import com.garmetro.mylibrary.utils.JsonUtils;
import com.garmetro.mylibrary.utils.SecretUtils;
import com.garmetro.mylibrary.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.ResponseBody;

public class CommonHttpMgr extends BaseHttpMgr {


    public static void loadUrlWithGet(String remoteUrl, LinkedHashMap<String, String> params, boolean isVerification, IHttpResponse<JsonObject> response) {
        HttpService service = getService();
        if (isVerification) {
            subscribeAndObserve(service.loadUrlWithGet(getGarmetroSecinfo(params), remoteUrl, params), response);
        } else {
            subscribeAndObserve(service.loadUrlWithGet(remoteUrl, params), response);
        }
    }

    public static void loadUrlWithPost(String remoteUrl, LinkedHashMap<String, String> params, boolean isVerification, IHttpResponse<JsonObject> response) {
        HttpService service = getService();
        if (isVerification) {
            subscribeAndObserve(service.loadUrlWithPost(getGarmetroSecinfo(params), remoteUrl, params), response);
        } else {
            subscribeAndObserve(service.loadUrlWithPost(remoteUrl, params), response);
        }
    }

    /**
     * 下载文件
     */
    public static void downloadFile(String fileUrl, IHttpResponse<ResponseBody> callbackListener) {
        // When StringUtils.isEmpty reports the URL empty, the method returns before any request,
        // so the listener hears neither success nor failure.
        if (StringUtils.isEmpty(fileUrl)) {
            return;
        }
        HttpService httpService = getService();
        subscribeAndObserve(httpService.downloadFileWithDynamicUrlSync(fileUrl), callbackListener);
    }


    public static String getGarmetroSecinfo(LinkedHashMap<String, String> params) {
        // A null map gives an empty string instead of a signed header.
        if (params == null) {
            return "";
        }
        GarmetroSecinfoBean infoBean = new GarmetroSecinfoBean();
        // Two independent random ints in hex, each one to eight digits, so the token is 2 to 16
        // characters; for example 255 and -1 give "ff" + "ffffffff".
        String tokenValue = Integer.toHexString(new Random().nextInt()) + Integer.toHexString(new Random().nextInt());
        String appValue = "android_" + Variable.PACKAGE_NAME + "_" + Variable.APP_VERSION_NAME;
        // Milliseconds are cut to whole seconds by integer division, for example 12345678 ms
        // becomes "12345".
        String timeValue = String.valueOf(new Date().getTime() / 1000);
        StringBuffer paramsVal = new StringBuffer();
        // Values are joined with no separator in the LinkedHashMap's insertion order, and keys
        // take no part; {a=1, b=23} contributes "123", exactly as {x=12, y=3} does, and swapping
        // the caller's puts changes the digest.
        for (Map.Entry<String, String> param : params.entrySet()) {
            paramsVal.append(param.getValue());
        }
        String fExpression = tokenValue + appValue + timeValue + paramsVal.toString();
        // The digest input is the salt literal, then token, app tag, timestamp and values, then
        // the salt again; the hex digest is lowercased before it is stored in the bean.
        String secKeyM = SecretUtils.MD5("SECINFO_SALT" + fExpression + "SECINFO_SALT").toLowerCase();
        infoBean.set_token(tokenValue);
        infoBean.set_app(appValue);
        infoBean.set_timestamp(timeValue);
        infoBean.set_secKey(secKeyM);
        try {
            // The bean is serialized to JSON, taken as UTF-8 bytes and Base64-encoded so it fits
            // in one header value.
            return SecretUtils.encodeBase64(JsonUtils.toJson(infoBean).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when the UTF-8 encoding is reported unsupported, giving the same empty
        // result as a null map.
        return "";
    }

}
