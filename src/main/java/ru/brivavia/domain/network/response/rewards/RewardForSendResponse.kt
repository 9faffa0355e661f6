package ru.brivavia.domain.network.response.rewards

import com.google.gson.annotations.SerializedName

/**
 * A badge the user may give: availableAmount is how many are left, accrualCurrency what the
 * receiver earns with it.
 */
class RewardForSendResponse(
    val id: Long,
    val title: String,
    val description: String?,
    @SerializedName("large_icon")
    val largeIcon: String?,
    val skills: List<String>?,
    @SerializedName("available_amount")
    val availableAmount: Int,
    @SerializedName("accrual_currency")
    val accrualCurrency: Int?
)
