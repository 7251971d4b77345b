package com.zaldelia.utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs subscribe on an io thread and delivers its items to the hooks on the main thread, as
 * rx.BaseRxTask does; the constructor subscribes, and the io work starts from the main looper.
 */
public class AsyncExportTask<T> {

    public AsyncExportTask() {
        start(new Observer<T>() {
            @Override
            public void onSubscribe(Disposable d) {
                AsyncExportTask.this.onSubscribe(d);
            }

            @Override
            public void onNext(T t) {
                AsyncExportTask.this.onNext(t);
            }

            @Override
            public void onError(Throwable e) {
                AsyncExportTask.this.onError(e);
            }

            @Override
            public void onComplete() {
                AsyncExportTask.this.onComplete();
            }
        });
    }

    /**
     * Events go straight to the given observer; the hooks below are not called.
     */
    public AsyncExportTask(Observer<T> observer) {
        start(observer);
    }

    private void start(Observer<T> observer) {
        // The io work starts from the main looper, after the subclass constructor has set its fields.
        Observable.create(this::subscribe)
                .subscribeOn(Schedulers.io())
                .delaySubscription(0, java.util.concurrent.TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void subscribe(ObservableEmitter<T> emitter) throws Exception {
    }

    public void onSubscribe(Disposable d) {
    }

    public void onNext(T t) {
    }

    public void onError(Throwable e) {
    }

    public void onComplete() {
    }
}
