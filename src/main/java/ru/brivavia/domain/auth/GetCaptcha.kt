/*
 * Requests a captcha from the gateway at the given url and returns it as is, with no extra
 * handling.
 */
package ru.brivavia.domain.auth

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase
import ru.brivavia.domain.network.response.auth.Captcha

class GetCaptcha constructor(private val networkGateway: AuthNetworkGateway) :
        SingleUseCase<Captcha, GetCaptcha.Params>() {

    override fun execute(params: Params): Single<Captcha> {
        return networkGateway.getCaptcha(params.url)
    }

    class Params(val url: String)
}
