/*
 * Response that wraps one Badge under the badge key.
 */
package ru.brivavia.domain.network.response.rewards

import ru.brivavia.domain.network.response.BaseResponse

class RewardResponse(val badge: Badge) : BaseResponse() {

    /**
     * All fields except skills are required, and large_icon keeps its JSON key as the property
     * name.
     */
    class Badge(
        val id: Long,
        val title: String,
        val description: String,
        val large_icon: String,
        val skills: List<String>?
    )
}
