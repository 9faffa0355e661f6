/*
 * Synchronously asks the deeplink data source whether a URL is a post link; no parsing happens
 * here.
 */
package ru.brivavia.domain.deeplinks

import ru.brivavia.domain.base.UseCase

class CheckPostUseCase(private val deeplinkDataSource: DeeplinkDataSource): UseCase<Boolean, CheckPostUseCase.Params> {

    class Params(val url: String)

    override fun execute(params: Params): Boolean {
        return deeplinkDataSource.isPostUrl(params.url)
    }

}
