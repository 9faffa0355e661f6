/*
 * Synchronously asks the deeplink data source whether a URL is a group link; no parsing happens
 * here.
 */
package ru.brivavia.domain.deeplinks

import ru.brivavia.domain.base.UseCase

class CheckGroupUseCase(private val deeplinkDataSource: DeeplinkDataSource): UseCase<Boolean, CheckGroupUseCase.Params> {

    class Params(val url: String)

    override fun execute(params: Params): Boolean {
        return deeplinkDataSource.isGroupUrl(params.url)
    }

}
