package ru.brivavia.domain.base;

import io.reactivex.Completable;

/**
 * A use case that only completes or fails, for its parameters (Void when it takes none).
 */
public abstract class CompletableUseCase<P> {
    public abstract Completable execute(P params);
}
