package ru.brivavia.domain.auth

import io.reactivex.Completable
import ru.brivavia.domain.base.CompletableUseCase

/**
 * Confirms the phone with the code the server sent to it.
 */
class CompleteConfirmPhone(private val networkGateway: AuthNetworkGateway) : CompletableUseCase<CompleteConfirmPhone.Params>() {

    override fun execute(params: Params): Completable = networkGateway.completeConfirmPhone(params.confirmId, params.code)

    class Params(val confirmId: String, val code: String)
}
