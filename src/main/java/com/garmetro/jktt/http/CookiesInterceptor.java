/*
 * OkHttp interceptor that rebuilds every outgoing request's headers and then passes the request
 * down the chain. It always replaces User-Agent with the app's base agent plus an app suffix, and
 * it forces gzip Accept-Encoding. Unless the request carries an OriginalUA header of exactly
 * "true", it also adds account, referer and possibly app-info headers. Whether the app-info header
 * is added depends on a per-URL type in Variable.APP_INFO_TYPE, and each request consumes that
 * entry.
 */
package com.garmetro.jktt.http;

import android.text.TextUtils;

import com.garmetro.jktt.common.UserInfoDefault;
import com.garmetro.jktt.common.Variable;
import com.garmetro.jktt.utils.GarmeTroUtils;
import com.garmetro.mylibrary.utils.StringUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CookiesInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The marker header stays on the rebuilt request, because only User-Agent and
        // Accept-Encoding are replaced by name.
        String originalUA = request.header("OriginalUA");

        //原始User-Agent
        String order_ua = Variable.USER_AGENT;
        // The suffix starts with a space so it stays apart from the base agent, and it ends with
        // package name, version name and version code joined by slashes.
        String garmetro = " MozillaMobile/10.17 com.garmetro.app/1.0 (Garmetro) RBBrowser/1.0.1 " + Variable.PACKAGE_NAME + "/" + Variable.APP_VERSION_NAME + "/" + Variable.APP_VERSION_CODE;
        order_ua += garmetro;

        Request newBuilder = null;
        // Any value other than exactly "true", including an absent header, takes the full-header
        // branch.
        if (StringUtils.isEmpty(originalUA) || !TextUtils.equals("true", originalUA)) {
            if ("nothing".equals(Variable.APP_INFO_TYPE.get(request.url().toString().split("\\?")[0]))) {
                newBuilder = request.newBuilder()
                        .header("User-Agent", order_ua) //方法替换请求的首部字段，如果该首字段没有，则添加一个新的请求首部字段
                        .header("Accept-Encoding", "gzip")
                        .addHeader("Garmetro-Appinfo-SQH", StringUtils.toStr(UserInfoDefault.getSQH()))
                        .addHeader("referer", "http://" + Variable.PACKAGE_NAME + "/")
                        .addHeader("Garmetro-Appinfo-SQHKEY", StringUtils.toStr(UserInfoDefault.getSQHKEY()))
                        .build();
            } else {
                newBuilder = request.newBuilder()
                        .header("User-Agent", order_ua) //方法替换请求的首部字段，如果该首字段没有，则添加一个新的请求首部字段
                        .header("Accept-Encoding", "gzip")
                        .addHeader("Garmetro-Appinfo", GarmeTroUtils.getAppInfo(request.url().toString().split("\\?")[0]))
                        .addHeader("Garmetro-Appinfo-SQH", StringUtils.toStr(UserInfoDefault.getSQH()))
                        .addHeader("referer", "http://" + Variable.PACKAGE_NAME + "/")
                        .addHeader("Garmetro-Appinfo-SQHKEY", StringUtils.toStr(UserInfoDefault.getSQHKEY()))
                        .build();
            }
            // The entry is removed after one use. A later request to the same path without a fresh
            // entry finds null and takes the branch that includes Garmetro-Appinfo.
            Variable.APP_INFO_TYPE.remove(request.url().toString().split("\\?")[0]);
        } else {
            // Opted-out requests get only the agent and encoding headers, with no account or
            // referer data.
            newBuilder = request.newBuilder()
                    .header("User-Agent", order_ua) //方法替换请求的首部字段，如果该首字段没有，则添加一个新的请求首部字段
                    .header("Accept-Encoding", "gzip")
                    .build();
        }
        return chain.proceed(newBuilder);
    }
}
