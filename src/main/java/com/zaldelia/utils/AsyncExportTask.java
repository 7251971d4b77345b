package com.zaldelia.utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs subscribe on an io thread and delivers its items on the main thread, as rx.BaseRxTask
 * does: subscription happens in the constructor.
 */
public class AsyncExportTask<T> implements ObservableOnSubscribe<T>, Observer<T> {

    public AsyncExportTask() {
        start(this);
    }

    /**
     * Events go straight to the given observer; the hooks below are not called.
     */
    public AsyncExportTask(Observer<T> observer) {
        start(observer);
    }

    private void start(Observer<T> observer) {
        Observable.create(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    @Override
    public void subscribe(ObservableEmitter<T> emitter) throws Exception {
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
