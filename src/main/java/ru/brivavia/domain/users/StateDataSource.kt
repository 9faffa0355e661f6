package ru.brivavia.domain.users

import io.reactivex.Completable
import io.reactivex.Single

interface StateDataSource {

    fun downloadState(): Completable

    fun getState(): Single<State>

    /**
     * The state saved by the last getState.
     */
    fun getOfflineState(): Single<State>
}
