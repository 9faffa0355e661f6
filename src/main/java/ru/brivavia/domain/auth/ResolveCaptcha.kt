/*
 * Sends a captcha code to the given url through the network gateway and emits its Boolean result.
 */
package ru.brivavia.domain.auth

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

class ResolveCaptcha(private val networkGateway: AuthNetworkGateway): SingleUseCase<Boolean, ResolveCaptcha.Params>() {

    override fun execute(params: Params): Single<Boolean> =
            networkGateway.resolveCaptcha(params.url, params.code)

    class Params(val url: String, val code: String)
}
