/*
 * Static helpers that take a Retrofit call from the shared HttpService and pass it, with the
 * caller's IHttpResponse, to subscribeAndObserve from YbjkBaseHttpMgr. Plain loads send no extra
 * header. A POST may carry a Garmetro-Secinfo header built from its own parameters, and a task
 * submission always carries one.
 */
package com.garmetro.jktt.http;

import com.google.gson.JsonObject;
import com.garmetro.mylibrary.http.IHttpResponse;

import java.util.LinkedHashMap;

public class AppHttpMgr extends YbjkBaseHttpMgr {

    /**
     * 加载所有资源
     */
    public static void loadDataWithUrl(String remoteUrl, IHttpResponse<JsonObject> response) {
        HttpService service = getService();
        subscribeAndObserve(service.loadDataWithUrl(remoteUrl), response);
    }

    public static void loadUrlWithPost(String remoteUrl, LinkedHashMap<String, String> params, boolean isVerification, IHttpResponse<JsonObject> response) {
        HttpService service = getService();
        if (isVerification) {
            // The header is computed from the same map that becomes the form body, so the signed
            // values and the sent values come from one source, in insertion order.
            subscribeAndObserve(service.loadUrlWithPost(getGarmetroSecinfo(params), remoteUrl, params), response);
        } else {
            subscribeAndObserve(service.loadUrlWithPost(remoteUrl, params), response);
        }
    }


    /**
     * 任务提交完成
     */
    public static void taskCompleteSubmit(String act, String taskid, IHttpResponse<JsonObject> response) {
        HttpService service = getService();
        // The header value here comes from LoginHttpMgr.getParamsJson over act and taskid, in the
        // same order those two are sent as form fields.
        subscribeAndObserve(service.taskCompleteSubmit(LoginHttpMgr.getParamsJson(new String[]{act, taskid}), act, taskid), response);
    }

    public static void uploadBosCopyCount(IHttpResponse response) {
    }

    public static void uploadBosCopyErrorCount(IHttpResponse response) {
    }

}
