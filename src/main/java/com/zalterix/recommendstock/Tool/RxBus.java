package com.zalterix.recommendstock.Tool;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Event bus on RxJava: what is posted reaches every subscriber of its type.
 */
public class RxBus {
    private static volatile RxBus instance;
    private final Subject<Object, Object> bus = new SerializedSubject<Object, Object>(PublishSubject.create());

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    /**
     * The sending side; MainFragmentActivity listens for the MiPush messages posted here.
     */
    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
