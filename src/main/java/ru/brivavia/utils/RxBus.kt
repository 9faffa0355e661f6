package ru.brivavia.utils

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * An event bus: what is sent reaches the observers subscribed at that moment.
 */
class RxBus<T> {

    private val subject = PublishSubject.create<T>().toSerialized()

    fun send(event: T) = subject.onNext(event)

    fun <E : T> observeEvents(eventClass: Class<E>): Observable<E> = subject.ofType(eventClass)
}
