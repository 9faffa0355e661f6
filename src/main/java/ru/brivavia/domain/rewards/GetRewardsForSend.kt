package ru.brivavia.domain.rewards

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

/**
 * The badges the given user may give to others.
 */
class GetRewardsForSend(private val rewardsDataSource: RewardsDataSource) :
    SingleUseCase<List<RewardForSend>, GetRewardsForSend.Params>() {

    override fun execute(params: Params): Single<List<RewardForSend>> = rewardsDataSource.getRewardsForSend(params.myUserId)

    class Params(val myUserId: Long)
}
