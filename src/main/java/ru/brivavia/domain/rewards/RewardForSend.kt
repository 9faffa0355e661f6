package ru.brivavia.domain.rewards

/**
 * A badge the user may give: availableAmount is how many are left, accrualCurrency what the
 * receiver earns with it.
 */
class RewardForSend(
    val id: Long,
    val title: String,
    val description: String?,
    val largeIcon: String?,
    val skills: List<String>?,
    val availableAmount: Int,
    val accrualCurrency: Int?
)
