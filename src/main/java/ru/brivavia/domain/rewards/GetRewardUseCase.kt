/*
 * Fetches one reward by id; the single Params field goes straight to RewardsDataSource.getReward.
 */
package ru.brivavia.domain.rewards

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

class GetRewardUseCase(private val rewardsDataSource: RewardsDataSource) : SingleUseCase<Reward, GetRewardUseCase.Params>() {

    override fun execute(params: Params): Single<Reward> = rewardsDataSource.getReward(params.rewardId)

    class Params(val rewardId: Long)
}
