/*
 * Synchronously asks the deeplink data source whether a URL is a private message link; no parsing
 * happens here.
 */
package ru.brivavia.domain.deeplinks

import ru.brivavia.domain.base.UseCase

class CheckPrivateMessageUseCase(private val deeplinkDataSource: DeeplinkDataSource): UseCase<Boolean, CheckPrivateMessageUseCase.Params> {

    class Params(val url: String)

    override fun execute(params: Params): Boolean {
        return deeplinkDataSource.isPrivateMessageUrl(params.url)
    }

}
