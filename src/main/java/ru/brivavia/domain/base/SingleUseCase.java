package ru.brivavia.domain.base;

import io.reactivex.Single;

/**
 * A use case that emits one result for its parameters (Void when it takes none). Declared in Java so that
 * Kotlin use cases may take their parameters as nullable or not.
 */
public abstract class SingleUseCase<T, P> {
    public abstract Single<T> execute(P params);
}
