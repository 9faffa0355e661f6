package ru.brivavia.domain.databases

import io.reactivex.Completable

/**
 * A local cache that can tell whether it holds anything and be wiped on logout.
 */
interface DatabasesDataSource {

    fun isContentAvailable(): Boolean

    fun completeDestroy(): Completable
}
