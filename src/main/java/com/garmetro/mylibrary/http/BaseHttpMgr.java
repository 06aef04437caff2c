/*
 * Wraps Retrofit and RxJava calls so that requests run on the io scheduler and deliver results on
 * the Android main thread. getService takes the service proxy from the HttpLoader singleton, which
 * must already be built. Only the IHttpResponse overload checks connectivity and runs the static
 * beforeRequest hook before subscribing; the Observer and Action1 overloads subscribe directly.
 * getRequestUrl reads a Retrofit-backed observable's private fields by reflection to recover its
 * relative URL template and, for GET, the URL with path values filled in.
 */
package com.garmetro.mylibrary.http;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.garmetro.mylibrary.exception.NetException;
import com.garmetro.mylibrary.util.NetworkUtils;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 网络请求的封装
 */
public class BaseHttpMgr {

    /**
     * 请求前的回调接口
     */
    public static BeforeRequest beforeRequest;

    /**
     * 带缓存的网络请求
     */
    public static CacheNetRequest cacheNetRequest;

    public interface BeforeRequest {
        <T> void onBeforeRequest(Observable<T> observable);
    }

    /**
     * No implementation lives here; cacheNetRequest stays null until assigned from outside.
     */
    public interface CacheNetRequest {
        /**
         * 通用的get请求，业务层可调用
         */
        void loadUrlWithGet(String url, LinkedHashMap<String, String> body, boolean mayUseCache, IHttpResponse<JsonObject> iHttpResponse);

        /**
         * 通用的post请求，业务层可调用
         */
        void loadUrlWithPost(String url, LinkedHashMap<String, String> body, boolean mayUseCache, IHttpResponse<JsonObject> iHttpResponse);

        /**
         * 通用的文件下载，业务层可调用
         */
        void downloadFile(String fileUrl, IHttpResponse<ResponseBody> iHttpResponse);
    }

    /**
     * 网络请求的获取
     */
    public static <T> T getService() {
        // Unchecked cast: T is inferred at the call site, so asking for the wrong service type
        // fails there with ClassCastException. Before any build, HttpLoader.getInstance() throws
        // NullPointerException.
        return (T) HttpLoader.getInstance().getService();
    }

    /**
     * 封装网络回调的过程：（一个带网络可行性判断）
     */
    public static <T> void subscribeAndObserve(Observable<T> observable, final IHttpResponse<T> iHttpResponse) {
        // Built before the connectivity check so that the offline branch reports through the same
        // callbacks.
        Observer<T> observer = getObserver(iHttpResponse);
        if (NetworkUtils.isNetworkAvailable()) {
            if (null != beforeRequest) {
                // Runs on the calling thread. Because it returns void, it can inspect the
                // observable, for example with getRequestUrl, but cannot change what gets
                // subscribed.
                beforeRequest.onBeforeRequest(observable);
            }
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        } else {
            // When offline, the observable is never subscribed. onError is called synchronously on
            // the caller's thread rather than through the main-thread scheduler, and onCompleted
            // is not called.
            observer.onError(new NetException());
        }
    }

    /**
     * 封装网络回调的过程：（一个花样多的）
     */
    public static <T> void subscribeAndObserve(Observable<T> observable, final Observer<T> observer) {
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * 封装网络回调的过程：（一个花样少的）
     */
    public static <T> void subscribeAndObserve(Observable<T> observable, final Action1<T> action1) {
        // RxJava 1 raises OnErrorNotImplementedException when an observable subscribed with only
        // an onNext action emits an error.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(action1);
    }

    /**
     * 请求网络结果的简化回调
     */
    protected static <T> Observer<T> getObserver(final IHttpResponse<T> iHttpResponse) {
        // Forwards each event unchanged; iHttpResponse must not be null, or the first event
        // throws.
        return new Observer<T>() {
            @Override
            public void onCompleted() {
                iHttpResponse.onCompleted();
            }

            @Override
            public void onError(Throwable throwable) {
                iHttpResponse.onError(throwable);
            }

            @Override
            public void onNext(T generalResult) {
                iHttpResponse.onNext(generalResult);
            }
        };
    }

    /** ---------------------- 截取API ---------------------- */
    /**
     * 通过反射获取接口url地址
     *
     * @return [接口相对地址, 替换参数后的请求地址]
     */
    public static String[] getRequestUrl(Observable observable) {
        // Results start empty, and every early return keeps them so. The field chain onSubscribe,
        // parent, originalCall, serviceMethod depends on the private layout of the RxJava and
        // Retrofit classes in use. getDeclaredField looks only at each runtime class, not at its
        // superclasses.
        String usefulUrl = "";
        String requestUrl = "";
        if (observable == null) {
            return new String[]{usefulUrl, requestUrl};
        }
        try {
            Field onSubscribeField = observable.getClass().getDeclaredField("onSubscribe");
            onSubscribeField.setAccessible(true);
            Object onSubscribe = onSubscribeField.get(observable);
            if (onSubscribe == null) {
                return new String[]{usefulUrl, requestUrl};
            }
            Field parentField = onSubscribe.getClass().getDeclaredField("parent");
            parentField.setAccessible(true);
            Object parent = parentField.get(onSubscribe);
            if (parent == null) {
                return new String[]{usefulUrl, requestUrl};
            }
            Field originalCallField = parent.getClass().getDeclaredField("originalCall");
            originalCallField.setAccessible(true);
            Object originalCall = originalCallField.get(parent);
            if (originalCall == null) {
                return new String[]{usefulUrl, requestUrl};
            }
            Field serviceMethodField = originalCall.getClass().getDeclaredField("serviceMethod");
            serviceMethodField.setAccessible(true);
            Object serviceMethod = serviceMethodField.get(originalCall);
            if (serviceMethod == null) {
                return new String[]{usefulUrl, requestUrl};
            }
            Field relativeUrlField = serviceMethod.getClass().getDeclaredField("relativeUrl");
            relativeUrlField.setAccessible(true);
            String partUrl = (String) relativeUrlField.get(serviceMethod);
            Field httpMethodField = serviceMethod.getClass().getDeclaredField("httpMethod");
            httpMethodField.setAccessible(true);
            String method = (String) httpMethodField.get(serviceMethod);
            // With no relative URL, the first call argument is used for both results.
            if (TextUtils.isEmpty(partUrl) || "null".equals(partUrl)) {
                Field argsField = originalCall.getClass().getDeclaredField("args");
                argsField.setAccessible(true);
                Object[] args = (Object[]) argsField.get(originalCall);
                if (args != null && args.length > 0) {
                    usefulUrl = args[0].toString();
                    requestUrl = args[0].toString();
                }
            } else {
                // For GET, usefulUrl keeps the template while requestUrl gets each {name} replaced
                // by its argument: exam/{id}/list with handler name id and argument 42 gives
                // exam/{id}/list and exam/42/list. Substitution runs only when args and handlers
                // have equal length, and a null argument leaves its placeholder.
                if ("GET".equals(method)) {
                    usefulUrl = partUrl;
                    Field argsField = originalCall.getClass().getDeclaredField("args");
                    argsField.setAccessible(true);
                    Object[] args = (Object[]) argsField.get(originalCall);
                    Field handlersField = serviceMethod.getClass().getDeclaredField("parameterHandlers");
                    handlersField.setAccessible(true);
                    Object[] handlers = (Object[]) handlersField.get(serviceMethod);
                    if (args != null && handlers != null && args.length == handlers.length) {
                        for (int i = 0; i < handlers.length; i++) {
                            // A handler without a name field throws NoSuchFieldException here,
                            // leaving usefulUrl set and requestUrl empty.
                            Field nameField = handlers[i].getClass().getDeclaredField("name");
                            nameField.setAccessible(true);
                            String placeholder = "{" + nameField.get(handlers[i]) + "}";
                            if (args[i] != null) {
                                partUrl = partUrl.replace(placeholder, args[i].toString());
                            }
                        }
                    }
                    requestUrl = partUrl;
                } else {
                    // Non-GET methods return the template unchanged in both slots.
                    usefulUrl = partUrl;
                    requestUrl = partUrl;
                }
            }
        } catch (NoSuchFieldException e) {
            // Only these two reflection exceptions are caught; others, such as a
            // ClassCastException from the casts or a NullPointerException from a null args[0],
            // reach the caller.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return new String[]{usefulUrl, requestUrl};
    }
}
