/*
 * OkHttp interceptor that rewrites the headers of every request. Unless the request carries
 * OriginalUA set to true, it extends AppConfig.userAgent with an app suffix and adds UserSession
 * identifiers and a referer. It also adds an app-info header unless the URL without its query is
 * marked nothing in AppConfig.appInfoTypes, then removes that URL's entry. Requests marked
 * OriginalUA keep AppConfig.userAgent as it is and get only the User-Agent and gzip headers.
 */
package com.garmetro.jktt.http;

import android.text.TextUtils;

import com.garmetro.jktt.constant.AppConfig;
import com.garmetro.jktt.constant.UserSession;
import com.garmetro.jktt.util.DeepLinkHandler;
import com.garmetro.mylibrary.util.StringUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request requestWithUserAgent;
        String originalUa = originalRequest.header("OriginalUA");
        String userAgent = AppConfig.userAgent;
        // Any value other than the exact string "true", including a missing header, takes this
        // branch.
        if (StringUtils.isEmpty(originalUa) || !TextUtils.equals("true", originalUa)) {
            // The prefix check stops the token and suffix from being added twice; the suffix ends
            // with packageName/versionName/versionCode.
            userAgent = userAgent.startsWith("MozillaMobile/10.17") ? userAgent :
                    "MozillaMobile/10.17 " + userAgent + " " + " com.example.app/1.0 (Example) RBBrowser/1.0.1 " +
                            AppConfig.packageName + "/" +
                            AppConfig.versionName + "/" + AppConfig.versionCode;
            // The lookup key drops the query string, so a URL ending in list.php?page=2 is looked
            // up as the URL ending in list.php.
            String ref = originalRequest.url().toString().split("\\?")[0];
            // Only the value "nothing" skips the app-info header; a missing key or any other value
            // adds it.
            if ("nothing".equals(AppConfig.appInfoTypes.get(ref))) {
                // header() replaces an existing value while addHeader() appends, so a request that
                // already has a referer or SQH header ends up with two.
                requestWithUserAgent = originalRequest.newBuilder()
                        .header("User-Agent", userAgent)
                        .header("Accept-Encoding", "gzip")
                        .addHeader("Garmetro-Appinfo-SQH", StringUtils.toSafeString(UserSession.getSqh()))
                        .addHeader("referer", "http://" + AppConfig.packageName + "/")
                        .addHeader("Garmetro-Appinfo-SQHKEY", StringUtils.toSafeString(UserSession.getSqhKey()))
                        .build();
            } else {
                requestWithUserAgent = originalRequest.newBuilder()
                        .header("User-Agent", userAgent)
                        .header("Accept-Encoding", "gzip")
                        .addHeader("Garmetro-Appinfo", DeepLinkHandler.buildAppInfo(originalRequest.url().toString().split("\\?")[0]))
                        .addHeader("Garmetro-Appinfo-SQH", StringUtils.toSafeString(UserSession.getSqh()))
                        .addHeader("referer", "http://" + AppConfig.packageName + "/")
                        .addHeader("Garmetro-Appinfo-SQHKEY", StringUtils.toSafeString(UserSession.getSqhKey()))
                        .build();
            }

            // The mark is used up by this request in either branch, so the next request to the
            // same path gets the app-info header unless the mark is set again.
            AppConfig.appInfoTypes.remove(originalRequest.url().toString().split("\\?")[0]);
        } else {
            requestWithUserAgent = originalRequest.newBuilder()
                    .header("User-Agent", userAgent)
                    .header("Accept-Encoding", "gzip")
                    .build();
        }
        return chain.proceed(requestWithUserAgent);
    }
}
