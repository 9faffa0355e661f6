/*
 * Reward lookups: a single badge by id, or the badges the user may send.
 */
package ru.brivavia.domain.rewards

import io.reactivex.Single

interface RewardsDataSource {

    fun getReward(id: Long): Single<Reward>

    fun getRewardsForSend(myUserId: Long): Single<List<RewardForSend>>
}
