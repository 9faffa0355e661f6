/*
 * Extension converters that turn reward network responses into the domain Reward and RewardForSend
 * models.
 */
@file:JvmName("RewardRepositoryKt")

package ru.brivavia.data.rewards

import ru.brivavia.domain.network.response.rewards.RewardForSendResponse
import ru.brivavia.domain.network.response.rewards.RewardResponse
import ru.brivavia.domain.rewards.Reward
import ru.brivavia.domain.rewards.RewardForSend

fun RewardResponse.toModel(): Reward {
    // RewardResponse nests its data under badge, so the fields are read from that object and
    // passed by position, with large_icon filling the large-icon slot.
    return badge.run { Reward(id, title, description, large_icon, skills) }
}

fun RewardForSendResponse.toModel(): RewardForSend {
    return RewardForSend(id, title, description, largeIcon, skills, availableAmount, accrualCurrency)
}
