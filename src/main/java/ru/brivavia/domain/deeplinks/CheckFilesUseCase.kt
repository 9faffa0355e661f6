/*
 * Synchronously asks the deeplink data source whether a URL is a files link; no parsing happens
 * here.
 */
package ru.brivavia.domain.deeplinks

import ru.brivavia.domain.base.UseCase

class CheckFilesUseCase(private val deeplinkDataSource: DeeplinkDataSource): UseCase<Boolean, CheckFilesUseCase.Params> {

    class Params(val url: String)

    override fun execute(params: Params): Boolean {
        return deeplinkDataSource.isFilesUrl(params.url)
    }

}
