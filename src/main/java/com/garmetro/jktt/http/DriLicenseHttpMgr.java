/*
 * Three ways to fetch headline news through the shared HttpService, each handed to
 * subscribeAndObserve with the caller's callback. getHeadLines and getHeadLines1 post to the same
 * list endpoint and parse HeadLinesData: the first sends fixed fields, the second a caller-built
 * field map. getHeadLines2 posts model and page to another endpoint and returns raw JSON.
 */
package com.garmetro.jktt.http;

import com.google.gson.JsonObject;
import com.garmetro.jktt.bean.HeadLinesData;
import com.garmetro.jktt.common.Variable;
import com.garmetro.mylibrary.http.IHttpResponse;

import java.util.Map;

public class DriLicenseHttpMgr extends YbjkBaseHttpMgr {

    /**
     * 获取头条新闻
     */
    public static void getHeadLines(String result, IHttpResponse<HeadLinesData> response) {
        HttpService service = getService();
        // The caller's string goes into the location field, while appcode is the package name and
        // ismain is the literal "Y".
        subscribeAndObserve(service.getHeadLines(Variable.PACKAGE_NAME, "Y", result), response);
    }


    public static void getHeadLines1(Map<String, String> map, IHttpResponse<HeadLinesData> response) {
        HttpService service = getService();
        subscribeAndObserve(service.getHeadLines1(map), response);
    }

    public static void getHeadLines2(String result, String result1, IHttpResponse<JsonObject> response) {
        HttpService service = getService();
        subscribeAndObserve(service.getHeadLines2(result, result1), response);
    }
}
