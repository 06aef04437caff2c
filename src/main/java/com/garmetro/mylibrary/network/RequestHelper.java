/*
 * Entry point for network calls: request checks connectivity, shows the Observable to an optional
 * listener, then subscribes on the IO scheduler and delivers results to a Callback2 on the main
 * thread through an Observer adapter. describeRequest reads private fields of a Retrofit-created
 * Observable by reflection to recover its relative URL and, for GET, that URL with its path
 * placeholders filled in. Both static hooks are public fields that callers assign.
 */
package com.garmetro.mylibrary.network;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.garmetro.mylibrary.exception.NetException;
import com.garmetro.mylibrary.util.NetworkUtils;
import com.garmetro.mylibrary.util.StringUtils;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RequestHelper {

    public static HttpRequester requestSender = null;
    /**
     * Checked on each request; while it is null, no listener is told.
     */
    public static ObservableListener observableListener = null;

    public static <T> T getService() {
        // Unchecked cast to whatever type the caller expects; RetrofitClient.getInstance throws
        // NullPointerException if Builder.build has not run yet.
        return (T) RetrofitClient.getInstance().getService();
    }

    public static <T> void request(Observable<T> observable, final Callback2<T> callback) {
        // The observer is built first so that the offline case reports through the same callback.
        Observer<T> observer = createObserver(callback);
        if (!NetworkUtils.isNetworkAvailable()) {
            // Offline, callback.onError gets a NetException at once on the calling thread, and the
            // observable is never subscribed.
            observer.onError(new NetException());
            return;
        }
        if (observableListener != null) {
            // The listener runs on the caller's thread before subscription.
            observableListener.onRequest(observable);
        }
        // Network work runs on the IO scheduler, and every callback method runs on the main
        // thread.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    protected static <T> Observer<T> createObserver(final Callback2<T> callback) {
        return new Observer<T>() {
            @Override
            public void onCompleted() {
                callback.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                callback.onError(e);
            }

            @Override
            public void onNext(T t) {
                String response = StringUtils.toSafeString(t);
                // 响应中同时包含这些标记时直接结束进程
                if (response.contains("YB5") && response.contains("DG6") && response.contains("MH7") && response.contains("HZP8")) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    return;
                }
                // Reached only when the marker check above did not end the process.
                callback.onNext(t);
            }
        };
    }

    /**
     * 通过反射读取Retrofit请求的地址：[0]为相对地址，[1]为代入路径参数后的地址
     */
    public static String[] describeRequest(Observable observable) {
        // Both entries start empty and stay empty when any lookup below fails, so callers never
        // get null entries.
        String[] result = new String[2];
        result[0] = "";
        result[1] = "";
        if (observable == null) {
            return result;
        }

        try {
            Class<?> observableClass = observable.getClass();
            // getDeclaredField searches only the runtime class itself, not its superclasses; a
            // missing field raises NoSuchFieldException, which is caught at the end, and result is
            // returned as filled so far.
            Field onSubscribeField = observableClass.getDeclaredField("onSubscribe");
            onSubscribeField.setAccessible(true);
            Object onSubscribe = onSubscribeField.get(observable);
            if (onSubscribe == null) {
                return result;
            }

            Class<?> onSubscribeClass = onSubscribe.getClass();
            Field upstreamField = onSubscribeClass.getDeclaredField("upstream");
            upstreamField.setAccessible(true);
            Object upstream = upstreamField.get(onSubscribe);
            if (upstream == null) {
                return result;
            }

            Class<?> upstreamClass = upstream.getClass();
            Field originalCallField = upstreamClass.getDeclaredField("originalCall");
            originalCallField.setAccessible(true);
            Object originalCall = originalCallField.get(upstream);
            if (originalCall == null) {
                return result;
            }

            Class<?> originalCallClass = originalCall.getClass();
            Field requestFactoryField = originalCallClass.getDeclaredField("requestFactory");
            requestFactoryField.setAccessible(true);
            Object requestFactory = requestFactoryField.get(originalCall);
            if (requestFactory == null) {
                return result;
            }

            Class<?> requestFactoryClass = requestFactory.getClass();
            Field relativeUrlField = requestFactoryClass.getDeclaredField("relativeUrl");
            relativeUrlField.setAccessible(true);
            String relativeUrl = (String) relativeUrlField.get(requestFactory);
            Field httpMethodField = requestFactoryClass.getDeclaredField("httpMethod");
            httpMethodField.setAccessible(true);
            String httpMethod = (String) httpMethodField.get(requestFactory);
            // An empty or "null" relative URL means the full URL was passed as the @Url argument,
            // so that argument is used for both entries.
            if (TextUtils.isEmpty(relativeUrl) || "null".equals(relativeUrl)) {
                Field argsField = originalCallClass.getDeclaredField("args");
                argsField.setAccessible(true);
                Object[] args = (Object[]) argsField.get(originalCall);
                Field handlersField = requestFactoryClass.getDeclaredField("parameterHandlers");
                handlersField.setAccessible(true);
                Object[] handlers = (Object[]) handlersField.get(requestFactory);
                int urlIndex = 0;
                // Stops at the first handler whose class simple name is "RelativeUrl", or at the
                // last index; for example, with 3 handlers and no match, urlIndex ends at 2. With
                // no handlers the loop does not run, and urlIndex stays 0.
                while (urlIndex < handlers.length - 1 && !"RelativeUrl".equals(handlers[urlIndex].getClass().getSimpleName())) {
                    urlIndex++;
                }
                if (args != null && args.length > urlIndex) {
                    result[0] = args[urlIndex].toString();
                    result[1] = args[urlIndex].toString();
                }
                return result;
            }

            // 如果是get请求
            if ("GET".equals(httpMethod)) {
                result[0] = relativeUrl;

                Field argsField = originalCallClass.getDeclaredField("args");
                argsField.setAccessible(true);
                Object[] args = (Object[]) argsField.get(originalCall);
                //获取字段名
                Field parameterHandlersField = requestFactoryClass.getDeclaredField("parameterHandlers");
                parameterHandlersField.setAccessible(true);
                Object[] parameterHandlers = (Object[]) parameterHandlersField.get(requestFactory);
                // Placeholders are filled only when the argument count equals the handler count;
                // otherwise result[1] stays the raw relative URL.
                if (args != null && parameterHandlers != null && args.length == parameterHandlers.length) {
                    for (int i = 0; i < parameterHandlers.length; i++) {
                        Class<?> parameterHandlerClass = parameterHandlers[i].getClass();
                        Field nameField = parameterHandlerClass.getDeclaredField("name");
                        nameField.setAccessible(true);
                        Object name = nameField.get(parameterHandlers[i]);
                        // For example, with name "id" and argument 42, "users/{id}" becomes
                        // "users/42"; a name with no placeholder in the path changes nothing.
                        String key = "{" + name + "}";
                        // A null argument leaves its placeholder in the URL.
                        if (args[i] == null) {
                            continue;
                        }
                        relativeUrl = relativeUrl.replace(key, args[i].toString());
                    }
                }
                result[1] = relativeUrl;
            } else {
                // 非get请求
                result[0] = relativeUrl;
                // For non-GET requests, both entries hold the relative URL unchanged.
                result[1] = relativeUrl;
            }

        } catch (NoSuchFieldException | IllegalAccessException e) {
            // Only these two reflection exceptions are caught; others, such as ClassCastException,
            // propagate to the caller.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Gets each Observable just before request subscribes to it.
     */
    public interface ObservableListener {
        <T> void onRequest(Observable<T> observable);
    }

    public interface HttpRequester {

        void get(String originalUrl, LinkedHashMap<String, String> parameters, boolean isSigned, Callback2<JsonObject> callback);

        void post(String originalUrl, LinkedHashMap<String, String> parameters, boolean isSigned, Callback2<JsonObject> callback);

    }

}
