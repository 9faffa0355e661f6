/*
 * Fetches reward data from the REST service and maps it into domain models. Each method wraps its
 * service call with RestApi.prepareRequest, maps the response, then subscribes on the injected IO
 * scheduler, so the request is deferred until subscription and kept off the caller's thread.
 */
package ru.brivavia.data.rewards

import io.reactivex.Single

import ru.brivavia.data.RxSchedulers
import ru.brivavia.data.network.RestApi
import ru.brivavia.data.network.services.RewardService
import ru.brivavia.domain.rewards.Reward
import ru.brivavia.domain.rewards.RewardForSend
import ru.brivavia.domain.rewards.RewardsDataSource

class RewardRepository(private val rxSchedulers: RxSchedulers) : RewardsDataSource {

    private val rewardService = RestApi.createService(RewardService::class.java)

    override fun getReward(id: Long): Single<Reward> {
        return RestApi.prepareRequest(rewardService.getReward(id))
            .map { it.toModel() }
            .subscribeOn(rxSchedulers.io)
    }

    override fun getRewardsForSend(myUserId: Long): Single<List<RewardForSend>> {
        return RestApi.prepareRequest(rewardService.getRewardsForSend(myUserId))
            .map { response -> response.badges.map { it.toModel() } }
            .subscribeOn(rxSchedulers.io)
    }

}
