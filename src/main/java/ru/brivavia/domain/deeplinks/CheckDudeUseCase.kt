/*
 * Synchronously asks the deeplink data source whether a URL is a dude link; this class does no
 * parsing.
 */
package ru.brivavia.domain.deeplinks

import ru.brivavia.domain.base.UseCase

class CheckDudeUseCase(private val deeplinkDataSource: DeeplinkDataSource): UseCase<Boolean, CheckDudeUseCase.Params> {

    class Params(val url: String)

    override fun execute(params: Params): Boolean {
        return deeplinkDataSource.isDudeUrl(params.url)
    }

}
