/*
 * Topics data source backed by TopicsService. search sends the substring through
 * RestApi.prepareRequest, converts each topic entry with toModel, and subscribes on the io
 * scheduler taken from the injected RxSchedulers.
 */
package ru.brivavia.data.topics

import io.reactivex.Single
import ru.brivavia.data.RxSchedulers
import ru.brivavia.data.network.RestApi
import ru.brivavia.data.network.services.TopicsService
import ru.brivavia.domain.topic.Topic
import ru.brivavia.domain.topic.TopicsDataSource

class TopicsRepository(private val rxSchedulers: RxSchedulers) :
    TopicsDataSource {

    private val topicsService = RestApi.createService(TopicsService::class.java)

    override fun search(substring: String): Single<List<Topic>> =
        RestApi.prepareRequest(topicsService.search(substring))
            .map { it.topics.map { response -> response.toModel() } }
            .subscribeOn(rxSchedulers.io)
}
