/*
 * Resolves a deeplink URL to a string by passing it straight to the data source's getTag.
 */
package ru.brivavia.domain.deeplinks

import ru.brivavia.domain.base.UseCase

class GetTagUseCase(
    private val deeplinkDataSource: DeeplinkDataSource
) : UseCase<String, GetTagUseCase.Params> {

    class Params(val url: String)

    override fun execute(params: Params): String {
        return this.deeplinkDataSource.getTag(params.url)
    }
}
