/*
 * Fetches the messenger package name from the data source as a Single; the nullable Void parameter
 * is never read.
 */
package ru.brivavia.domain.messenger

import io.reactivex.Single

import javax.inject.Inject

import ru.brivavia.domain.base.SingleUseCase

class GetMessengerPackage @Inject constructor(val messengerDataSource: MessengerDataSource): SingleUseCase<String, Void>() {
    override fun execute(params: Void?): Single<String> =
        messengerDataSource.getMessengerPackage()
}
