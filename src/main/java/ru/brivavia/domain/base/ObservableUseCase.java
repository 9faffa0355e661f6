package ru.brivavia.domain.base;

import io.reactivex.Observable;

/**
 * A use case that emits a stream of results for its parameters (Void when it takes none).
 */
public abstract class ObservableUseCase<T, P> {
    public abstract Observable<T> execute(P params);
}
