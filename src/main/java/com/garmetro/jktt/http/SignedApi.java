/*
 * GET and POST helpers on RequestHelper's service that can add a signature header. buildSignature
 * joins a random hex token, an app tag, the epoch seconds and every parameter value in map order.
 * It takes the MD5 of that string between fixed salt strings, stores the parts in SignHeader and
 * returns its JSON as Base64. The app tag reads AppConfig.packageName and versionName, which
 * SystemPropertiesLoader sets.
 */
package com.garmetro.jktt.http;

import com.google.gson.JsonObject;
import com.garmetro.jktt.constant.AppConfig;
import com.garmetro.mylibrary.network.Callback2;
import com.garmetro.mylibrary.network.RequestHelper;
import com.garmetro.mylibrary.util.CryptoUtils;
import com.garmetro.mylibrary.util.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class SignedApi extends RequestHelper {

    public static void getRequest(String url, LinkedHashMap<String, String> paramsMap,
                                  boolean isSigned, final Callback2<JsonObject> callback) {
        ApiService service = getService();
        // The signed GET signs the same paramsMap that becomes the query string.
        if (isSigned) {
            request(service.getWithHeader(buildSignature(paramsMap), url, paramsMap), callback);
        } else {
            request(service.get(url, paramsMap), callback);
        }
    }

    public static void postRequest(String url, LinkedHashMap<String, String> paramsMap,
                                   boolean isSigned, final Callback2<JsonObject> callback) {
        ApiService service = getService();
        if (isSigned) {
            request(service.postWithHeader(buildSignature(paramsMap), url, paramsMap), callback);
        } else {
            request(service.post(url, paramsMap), callback);
        }
    }

    public static String buildSignature(LinkedHashMap<String, String> paramsMap) {
        // A null map produces an empty header value rather than a signature.
        if (paramsMap == null) {
            return "";
        }
        SignHeader signHeader = new SignHeader();
        String token = Integer.toHexString(new Random().nextInt()) +
                Integer.toHexString(new Random().nextInt());
        String app = "android_" + AppConfig.packageName + "_" + AppConfig.versionName;
        String timestamp = String.valueOf(new Date().getTime() / 1000);
        StringBuffer sb = new StringBuffer();
        // Only the values are signed, in insertion order, and the keys are not; for example,
        // {pageNum=2, model=x} appends "2x", so reordering the same entries changes the signature.
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            sb.append(entry.getValue());
        }
        String signText = token + app + timestamp + sb.toString();
        // The digest is lowercased before it is stored.
        String secKey = CryptoUtils.md5("SIGN_SALT_PLACEHOLDER" + signText + "SIGN_SALT_PLACEHOLDER").toLowerCase();

        //设置参数
        signHeader.setToken(token);
        signHeader.setApp(app);
        signHeader.setTimestamp(timestamp);
        signHeader.setSecKey(secKey);
        //转换为json，base64加密
        String result = "";
        try {
            // UTF-8 is always available in Java, so the empty-string fallback is not reached in
            // practice.
            result = CryptoUtils.encodeBase64(JsonUtils.toJson(signHeader).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
}
