/*
 * Runs emit on an RxJava IO thread as soon as the object is constructed, and delivers its items,
 * error and completion on the Android main thread. The protected constructor forwards those events
 * to the overridable onSubscribe2, onNext2, onError2 and onComplete2 hooks. The public constructor
 * hands them to a caller-supplied Observer instead.
 */
package com.zaldelia.utils.rx;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import org.json.JSONException;

public class BaseRxTask<T> {
    protected BaseRxTask() {
        // The subscription starts inside this constructor, before any subclass constructor body
        // runs, so emit should not depend on fields that body assigns.
        Observable.create(this::emit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        onSubscribe2(d);
                    }

                    @Override
                    public void onNext(T t) {
                        onNext2(t);
                    }

                    @Override
                    public void onError(Throwable e) {
                        onError2(e);
                    }

                    @Override
                    public void onComplete() {
                        onComplete2();
                    }
                });
    }

    public BaseRxTask(Observer<T> s) {
        Observable.create(this::emit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }

    /**
     * Exceptions thrown here are delivered to onError. The default body emits nothing and never
     * completes, so subclasses override it and call onNext and onComplete on the emitter.
     */
    public void emit(ObservableEmitter<T> emitter) throws IOException, JSONException {

    }

    public void onSubscribe2(Disposable d) {
    }

    public void onNext2(T t) {
    }

    public void onError2(Throwable e) {
    }

    public void onComplete2() {
    }
}
