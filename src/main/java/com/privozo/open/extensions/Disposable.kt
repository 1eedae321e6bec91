package com.privozo.open.extensions

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Hands the subscription to the screen's container, which ends it when the screen goes; false when
 * that container was already disposed.
 */
fun Disposable.disposeBeforeLeaving(compositeDisposable: CompositeDisposable): Boolean =
    compositeDisposable.add(this)
