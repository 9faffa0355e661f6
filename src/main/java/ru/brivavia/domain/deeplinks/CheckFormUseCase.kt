/*
 * Synchronously asks the deeplink data source whether a URL is a form link; no parsing happens
 * here.
 */
package ru.brivavia.domain.deeplinks

import ru.brivavia.domain.base.UseCase

class CheckFormUseCase(private val deeplinkDataSource: DeeplinkDataSource): UseCase<Boolean, CheckFormUseCase.Params> {

    class Params(val url: String)

    override fun execute(params: Params): Boolean {
        return deeplinkDataSource.isFormUrl(params.url)
    }

}
