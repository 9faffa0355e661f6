/*
 * Synchronously asks the deeplink data source whether a URL is a tags link; no parsing happens
 * here.
 */
package ru.brivavia.domain.deeplinks

import ru.brivavia.domain.base.UseCase

class CheckTagsUseCase(private val deeplinkDataSource: DeeplinkDataSource): UseCase<Boolean, CheckTagsUseCase.Params> {

    class Params(val url: String)

    override fun execute(params: Params): Boolean {
        return deeplinkDataSource.isTagsUrl(params.url)
    }

}
