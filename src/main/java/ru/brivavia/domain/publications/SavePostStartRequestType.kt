/*
 * Completable use case that forwards the Int publicationsType from Params unchanged to
 * PublicationsDataSource.savePostStartRequestType and completes or fails with it.
 */
package ru.brivavia.domain.publications

import io.reactivex.Completable
import ru.brivavia.domain.base.CompletableUseCase

class SavePostStartRequestType constructor(
    private val repository: PublicationsDataSource
) : CompletableUseCase<SavePostStartRequestType.Params>() {

    override fun execute(params: Params): Completable =
        repository.savePostStartRequestType(params.publicationsType)

    class Params(val publicationsType: Int)
}
