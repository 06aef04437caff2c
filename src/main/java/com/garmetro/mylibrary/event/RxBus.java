package com.garmetro.mylibrary.event;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * RxJava 事件总线
 * 用于应用内部各组件之间的通信
 */
public class RxBus {
    
    /**
     * RxJava 主题，用于事件的发布和订阅
     */
    private final Subject subject = new SerializedSubject<>(PublishSubject.create());

    /**
     * volatile makes the double-checked locking below publish a fully constructed instance to
     * other threads.
     */
    private static volatile RxBus instance;

    /**
     * 获取 RxBus 单例实例
     *
     * @return RxBus 实例
     */
    public static RxBus getInstance() {
        RxBus rxBus = instance;
        if(rxBus == null){
            synchronized(RxBus.class){
                rxBus = instance;
                if(rxBus == null){
                    rxBus = new RxBus();
                    instance = rxBus;
                }
            }
        }
        return rxBus;
    }

    /**
     * 发布事件
     * 
     * @param o 要发布的事件对象
     */
    public void post(Object o) {
        // SerializedSubject lets several threads post at once. PublishSubject delivers only to
        // current subscribers, so events posted earlier are not replayed.
        subject.onNext(o);
    }

    /**
     * 按类型过滤事件
     * 
     * @param type 事件类型
     * @param <T> 事件泛型类型
     * @return Observable 实例
     */
    public <T> Observable<T> observe(Class<T> type) {
        // ofType matches by instanceof, so subclasses of type are delivered too.
        return subject.ofType(type);
    }
}
