/*
 * Adapts the RxJava Observer interface to two abstract callbacks: values go to onValue and errors
 * go to onFailure, while subscription and completion are ignored.
 */
package com.zaldelia.utils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class SafeObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T pValue) {
        onValue(pValue);
    }

    @Override
    public void onError(Throwable pE) {
        onFailure(pE);
    }

    @Override
    public void onComplete() {
    }

    protected abstract void onValue(T pValue);

    protected abstract void onFailure(Throwable pThrowable);
}
