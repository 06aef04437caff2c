/*
 * General requests: fetching the app config from a path relative to the base URL, and a form POST
 * to any URL that carries a buildSignedHeader value when isSigned is true.
 */
package com.garmetro.jktt.http;

import com.google.gson.JsonObject;
import com.garmetro.mylibrary.network.Callback2;

import java.util.LinkedHashMap;

/**
 * Description: 通用操作
 *
 */

public class GeneralApi extends RequestSigner {

    public static void getAppConfig(final Callback2<JsonObject> callback) {
        ApiService service = getService();
        request(service.getAppConfig(), callback);
    }

    /**
     * isSigned selects postWithHeader or post, and both send paramsMap as form fields.
     */
    public static void postRequest(String url, LinkedHashMap<String, String> paramsMap,
                                   boolean isSigned, final Callback2<JsonObject> callback) {
        ApiService service = getService();
        if (isSigned) {
            request(service.postWithHeader(buildSignedHeader(paramsMap), url, paramsMap), callback);
        } else {
            request(service.post(url, paramsMap), callback);
        }
    }

    public static void uploadBosCopyErrorCount(Callback2 callback) {

    }

    public static void uploadBosCopyCount(Callback2 callback) {

    }
}
