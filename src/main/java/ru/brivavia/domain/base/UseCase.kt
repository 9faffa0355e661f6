package ru.brivavia.domain.base

/**
 * A use case that works out its result [R] from its parameters [P] at once, on the caller's thread.
 */
interface UseCase<R, P> {
    fun execute(params: P): R
}
