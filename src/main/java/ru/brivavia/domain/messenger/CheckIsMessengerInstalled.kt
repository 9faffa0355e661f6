/*
 * Asks the messenger data source whether the messenger is installed; params is a nullable Void, so
 * this use case takes no input.
 */
package ru.brivavia.domain.messenger

import io.reactivex.Single

import javax.inject.Inject

import ru.brivavia.domain.base.SingleUseCase

class CheckIsMessengerInstalled @Inject constructor(val dataSource: MessengerDataSource): SingleUseCase<Boolean, Void>() {
    override fun execute(params: Void?): Single<Boolean> =
        dataSource.isMessengerInstalled()
}
