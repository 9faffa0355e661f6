/*
 * Passes the deeplink URL to the data source's getGroup and returns its string result unchanged,
 * without parsing the URL here.
 */
package ru.brivavia.domain.deeplinks

import java.io.UnsupportedEncodingException

import ru.brivavia.domain.base.UseCase

class GetGroupUseCase(
    private val deeplinkDataSource: DeeplinkDataSource
) : UseCase<String, GetGroupUseCase.Params> {

    class Params(val url: String)

    @Throws(UnsupportedEncodingException::class)
    override fun execute(params: Params): String {
        return this.deeplinkDataSource.getGroup(params.url)
    }
}
