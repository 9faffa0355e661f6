/*
 * Response listing the badges the user can send, as RewardForSendResponse entries.
 */
package ru.brivavia.domain.network.response.rewards

import ru.brivavia.domain.network.response.BaseResponse

class RewardsForSendResponse(val badges: List<RewardForSendResponse>) : BaseResponse()
