/*
 * Receives a request's results: onNext per value, then onCompleted or onError.
 */
package com.garmetro.mylibrary.network;

public interface Callback2<T> {
    void onNext(T t);

    void onCompleted();

    void onError(Throwable e);
}
