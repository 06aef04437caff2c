package com.garmetro.mylibrary.util;

import com.garmetro.mylibrary.network.Callback2;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * RxJava 工具类
 *
 */
public class RxUtils {
    
    /**
     * 订阅 Observable 并设置回调
     * 在 IO 线程执行，回调在主线程执行
     * 
     * @param observable Observable 对象
     * @param callback 回调接口
     * @param <T> 数据类型
     */
    public static <T> void subscribeWithCallback(Observable<T> observable, Callback2<T> callback) {
        // Calls are forwarded without checks, so a null callback fails only when the first event
        // arrives.
        Observer<T> observer = toObserver(callback);
        // Work is subscribed on the IO scheduler and results arrive on the Android main thread.
        // The Subscription is not returned, so callers cannot unsubscribe.
        observable.subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(observer);
    }

    /**
     * 订阅 Observable 并设置 Action
     * 在 IO 线程执行，回调在主线程执行
     * 
     * @param observable Observable 对象
     * @param action Action 回调
     * @param <T> 数据类型
     */
    public static <T> void subscribeWithAction(Observable<T> observable, Action1<T> action) {
        // There is no error action, so in RxJava 1 an onError here is rethrown as
        // OnErrorNotImplementedException.
        observable.subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(action);
    }

    /**
     * 将回调转换为 Observer
     * 
     * @param callback 回调接口
     * @param <T> 数据类型
     * @return Observer 对象
     */
    private static <T> Observer<T> toObserver(final Callback2<T> callback) {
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
            public void onNext(T o) {
                callback.onNext(o);
            }
        };
    }
}
