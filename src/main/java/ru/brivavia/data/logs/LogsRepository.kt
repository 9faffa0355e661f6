/*
 * Sends one log entry to the server as a Completable. The request is created when sendLog is
 * called but runs only once subscribed.
 */
package ru.brivavia.data.logs

import io.reactivex.Completable
import io.reactivex.Single
import ru.brivavia.data.RxSchedulers
import ru.brivavia.data.network.RestApi
import ru.brivavia.data.network.services.LogsService
import ru.brivavia.domain.logs.LogsDataSource
import ru.brivavia.domain.network.response.BaseResponse
import java.util.Date

class LogsRepository constructor(val rxSchedulers: RxSchedulers): LogsDataSource {

    private val logsService = RestApi.createService(LogsService::class.java)

    override fun sendLog(
        priority: Int,
        tag: String?,
        message: String,
        date: Date,
        url: String
    ): Completable {
        // subscribeOn moves the network call onto the io scheduler, whatever thread subscribes.
        val request: Single<BaseResponse> = logsService.sendLog(
            url = url,
            priority = priority,
            tag = tag,
            message = message,
            date = date
        )
            .subscribeOn(rxSchedulers.io)
        // Only success or failure reaches the caller, because the response body is discarded.
        return Completable.fromSingle(request)
    }
}
