package ru.brivavia.data.device.photo

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.io.File
import timber.log.Timber

/**
 * A process-wide holder shared by the activity and its caller. Only one callback is active at a
 * time.
 */
object PhotoPickerManager {

    var callback: Callback? = null

    /**
     * Made anew by each subscribe(), so a pick gets its own list and not a previous pick's.
     */
    private var behaviourSubject: BehaviorSubject<List<File>> = BehaviorSubject.create()

    private var subscription: Disposable? = null

    fun subscribe()  {
            behaviourSubject = BehaviorSubject.create()
            subscription = behaviourSubject
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object: DisposableObserver<List<File>>() {
                        override fun onComplete() {
                            Timber.d("onCompleted::")
                        }

                        override fun onError(e: Throwable) {
                            Timber.e(e)
                            callback?.onError(e)
                        }

                        override fun onNext(files: List<File>) {
                            Timber.d("onNext:: $files")
                            callback?.onContentPicked(files)
                        }
                    })
    }

    fun setContentPicked(files: List<File>) {
        behaviourSubject.onNext(files)
    }

    fun setError(exception: Exception) {
        Timber.e("setError:: exception = ${exception.message}")
        behaviourSubject.onError(exception)
        // создаем новый сабджект после каждого ошибочного события, иначе второй раз он не сработает
        behaviourSubject = BehaviorSubject.create()
        // Resubscribe to the new subject so the next pick still reaches the callback.
        subscribe()
    }

    fun cancel() {
        // Only the subscription is dropped; the next subscribe() starts a new subject.
        subscription?.dispose()
        subscription = null
    }

    interface Callback {
        fun onContentPicked(files: List<File>)
        fun onError(t: Throwable)
        fun onCancel()
    }
}
