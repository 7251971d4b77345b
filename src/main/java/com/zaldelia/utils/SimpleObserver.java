/*
 * Adapts an RxJava Observer so subclasses implement only handleNext and handleError; onSubscribe
 * and onComplete do nothing and the Disposable is not kept, so this observer cannot cancel its
 * source.
 */
package com.zaldelia.utils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class SimpleObserver<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onNext(T t) {
        handleNext(t);
    }

    @Override
    public void onError(Throwable e) {
        handleError(e);
    }

    @Override
    public void onComplete() {
    }

    protected abstract void handleNext(T t);

    protected abstract void handleError(Throwable e);
}
