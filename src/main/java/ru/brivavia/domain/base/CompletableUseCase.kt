package ru.brivavia.domain.base

import io.reactivex.Completable

/**
 * A use case that only completes or fails, for its parameters [P] (Void when it takes none).
 */
abstract class CompletableUseCase<in P> {
    abstract fun execute(params: P): Completable
}
