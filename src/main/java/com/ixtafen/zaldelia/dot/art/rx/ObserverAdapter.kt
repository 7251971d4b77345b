/*
 * Observer with empty bodies for all four callbacks, so subclasses override only the ones they
 * need.
 */
package com.ixtafen.zaldelia.dot.art.rx

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class ObserverAdapter<T : Any> : Observer<T> {
    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: T) {

    }

    override fun onError(e: Throwable) {

    }

    override fun onComplete() {

    }
}
