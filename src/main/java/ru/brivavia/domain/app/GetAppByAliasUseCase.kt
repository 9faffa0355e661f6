/*
 * Use case that loads an App by passing the appId string in Params to AppDataSource and returning
 * its Single as is.
 */
package ru.brivavia.domain.app

import io.reactivex.Single

import ru.brivavia.domain.base.SingleUseCase
import ru.brivavia.domain.network.response.app.App

class GetAppByAliasUseCase constructor(
        private val networkGateway: AppDataSource
) : SingleUseCase<App, GetAppByAliasUseCase.Params>() {

    override fun execute(params: Params): Single<App> {
        return networkGateway.getAppByAlias(params.appId)
    }

    class Params(val appId: String)
}
