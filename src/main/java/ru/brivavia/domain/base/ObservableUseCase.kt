package ru.brivavia.domain.base

import io.reactivex.Observable

/**
 * A use case that emits a stream of [T] for its parameters [P] (Void when it takes none).
 */
abstract class ObservableUseCase<T, in P> {
    abstract fun execute(params: P): Observable<T>
}
