package com.garmetro.mylibrary.http;

/**
 * 网络请求的回调接口
 */
public interface IHttpResponse<T> {
    //请求完成回调
    void onCompleted();

    //请求异常回调
    void onError(Throwable e);

    //请求成功回调
    void onNext(T result);
}
