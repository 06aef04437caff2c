package com.garmetro.mylibrary.network;

import com.garmetro.jktt.constant.AppConfig;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The api.host setting (JVM system property, e.g. http://127.0.0.1:8089): when set, every request
 * keeps its path and query and goes to that address; unset, requests pass unchanged.
 */
public class ApiHostInterceptor implements Interceptor {

    public static String host() {
        return System.getProperty("api.host");
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl target = host() == null ? null : HttpUrl.parse(host());
        if (target == null) {
            return chain.proceed(request);
        }
        HttpUrl url = request.url().newBuilder()
                .scheme(target.scheme()).host(target.host()).port(target.port()).build();
        // The request's class (GarmetroApplication's listener) follows it to the new address, where
        // UserAgentInterceptor looks it up.
        String from = request.url().toString().split("\\?")[0];
        if (AppConfig.appInfoTypes.containsKey(from)) {
            String to = url.toString().split("\\?")[0];
            AppConfig.appInfoTypes.put(to, AppConfig.appInfoTypes.remove(from));
            AppConfig.stringCacheMap.put(to, AppConfig.stringCacheMap.get(from));
        }
        return chain.proceed(request.newBuilder().url(url).build());
    }
}
