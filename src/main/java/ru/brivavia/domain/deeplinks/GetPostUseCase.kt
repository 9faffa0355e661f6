/*
 * Resolves a deeplink URL to a Long ID by passing it straight to the data source's getPost.
 */
package ru.brivavia.domain.deeplinks

import ru.brivavia.domain.base.UseCase

class GetPostUseCase(
        private val deeplinkDataSource: DeeplinkDataSource
) : UseCase<Long, GetPostUseCase.Params> {

    class Params(val url: String)

    override fun execute(params: Params): Long {
        return this.deeplinkDataSource.getPost(params.url)
    }
}
