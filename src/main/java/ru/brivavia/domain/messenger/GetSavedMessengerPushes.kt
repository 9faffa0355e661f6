/*
 * Loads saved messenger pushes from the data source and emits them as one SavedPushes value; the
 * Void parameter is never read.
 */
package ru.brivavia.domain.messenger

import io.reactivex.Single

import javax.inject.Inject

import ru.brivavia.domain.base.SingleUseCase

class GetSavedMessengerPushes @Inject constructor(val dataSource: MessengerDataSource): SingleUseCase<SavedPushes, Void>() {
    override fun execute(params: Void?): Single<SavedPushes> =
        dataSource.getMessengerPushes()
}
