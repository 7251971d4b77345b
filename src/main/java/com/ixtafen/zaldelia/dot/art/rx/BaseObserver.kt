/*
 * An Observer with empty bodies for all four callbacks, so subclasses override only what they
 * need.
 */
package com.ixtafen.zaldelia.dot.art.rx

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class BaseObserver<T> : Observer<T> {

    override fun onSubscribe(d: Disposable) {}
    override fun onError(e: Throwable) {}
    override fun onComplete() {}
    override fun onNext(t: T) {}
}
