package ru.brivavia.domain.auth

import io.reactivex.Completable
import ru.brivavia.domain.base.CompletableUseCase

/**
 * Accepts the changed agreement for the signed-in user. Takes no parameters.
 */
class AcceptUpdatedAgreement(private val networkGateway: AuthNetworkGateway) : CompletableUseCase<Void?>() {

    override fun execute(params: Void?): Completable = networkGateway.acceptUpdatedAgreement()
}
