/*
 * Fetches one app by its alias from the app REST service, subscribes the request on the io
 * scheduler and unwraps the response's data field.
 */
package ru.brivavia.data.app

import io.reactivex.Single
import ru.brivavia.data.RxSchedulers
import ru.brivavia.data.network.RestApi
import ru.brivavia.data.network.services.AppService
import ru.brivavia.domain.app.AppDataSource
import ru.brivavia.domain.network.response.app.App

/**
 * репозиторий для получения конкретного приложения
 */
internal class AppRepository(
    private val rxSchedulers: RxSchedulers
) : AppDataSource {
    /**
     * Built once per repository instance.
     */
    private val appService = RestApi.createService(AppService::class.java)

    /**
     * получить приложение по alias
     */
    override fun getAppByAlias(id: String): Single<App> {
        return appService.getAppByAlias(id).subscribeOn(rxSchedulers.io)
            .map { it.data }
    }
}
