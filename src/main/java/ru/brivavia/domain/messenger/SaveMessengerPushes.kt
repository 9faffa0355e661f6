/*
 * Saves pushes by handing Params.savedPushes to MessengerDataSource.saveMessengerPushes and
 * returning its Completable as is; Params requires a non-null value though the data source accepts
 * null.
 */
package ru.brivavia.domain.messenger

import io.reactivex.Completable

import javax.inject.Inject

import ru.brivavia.domain.base.CompletableUseCase

class SaveMessengerPushes @Inject
constructor(val dataSource: MessengerDataSource) : CompletableUseCase<SaveMessengerPushes.Params>() {
    public override fun execute(params: Params): Completable {
        return dataSource.saveMessengerPushes(params.savedPushes)
    }

    class Params(val savedPushes: SavedPushes)
}
