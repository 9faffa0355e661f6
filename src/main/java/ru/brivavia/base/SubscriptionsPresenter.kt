package ru.brivavia.base

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * A presenter whose Rx subscriptions, added with `subscriptions += ...`, end with [stop].
 */
abstract class SubscriptionsPresenter {

    protected val subscriptions = CompositeDisposable()

    protected operator fun CompositeDisposable.plusAssign(disposable: Disposable) {
        add(disposable)
    }

    abstract fun start()

    /**
     * Disposes the running subscriptions; the presenter can be started again.
     */
    open fun stop() {
        subscriptions.clear()
    }
}
