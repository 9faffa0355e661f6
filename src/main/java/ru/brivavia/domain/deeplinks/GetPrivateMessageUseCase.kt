/*
 * Resolves a deeplink URL to a Long ID by passing it straight to the data source's
 * getPrivateMessage.
 */
package ru.brivavia.domain.deeplinks

import ru.brivavia.domain.base.UseCase

class GetPrivateMessageUseCase(
        private val deeplinkDataSource: DeeplinkDataSource
) : UseCase<Long, GetPrivateMessageUseCase.Params> {

    class Params(val url: String)

    override fun execute(params: Params): Long {
        return this.deeplinkDataSource.getPrivateMessage(params.url)
    }
}
