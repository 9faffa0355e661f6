package ru.brivavia.domain.base

import io.reactivex.Single

/**
 * A use case that emits one result [T] for its parameters [P] (Void when it takes none).
 */
abstract class SingleUseCase<T, in P> {
    abstract fun execute(params: P): Single<T>
}
