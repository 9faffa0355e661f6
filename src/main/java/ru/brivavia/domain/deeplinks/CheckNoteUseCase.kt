/*
 * Synchronously asks the deeplink data source whether a URL is a note link; no parsing happens
 * here.
 */
package ru.brivavia.domain.deeplinks

import ru.brivavia.domain.base.UseCase

class CheckNoteUseCase(private val deeplinkDataSource: DeeplinkDataSource): UseCase<Boolean, CheckNoteUseCase.Params> {

    class Params(val url: String)

    override fun execute(params: Params): Boolean {
        return deeplinkDataSource.isNoteUrl(params.url)
    }

}
