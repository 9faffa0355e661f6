package ru.brivavia.main

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * A ViewModel whose Rx subscriptions, added with `subscriptions += ...`, are disposed when it is
 * cleared.
 */
open class BaseViewModel(application: Application) : AndroidViewModel(application) {

    protected val subscriptions = CompositeDisposable()

    protected val appContext: Context get() = getApplication()

    protected operator fun CompositeDisposable.plusAssign(disposable: Disposable) {
        add(disposable)
    }

    override fun onCleared() {
        subscriptions.dispose()
        super.onCleared()
    }
}
